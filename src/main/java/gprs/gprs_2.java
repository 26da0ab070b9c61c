package gprs;

import biz.Biz;
import biz.IBiz;

import check.TimerManager;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class gprs_2{
	static PrintWriter pw = null;
	static FileWriter fw = null;
	static IBiz biz = new Biz();
	private static ServerSocket server;
	
	public static void main(String[] args) {
		// 8 core threads, up to 100, and a queue of 8. When all are busy, the accept thread runs the
		// task itself, so the accept loop goes on after it.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(8,100,2000,
				TimeUnit.MILLISECONDS,new ArrayBlockingQueue<Runnable>(8),new ThreadPoolExecutor.CallerRunsPolicy());
		int port = 1998;
		Socket client = null;
		new TimerManager();
		try {
			server = new ServerSocket(port);
			while(true){
				System.out.println("waiting for connection");
				// Blocks until a client connects. Each connection is handled by one pool task.
				client = server.accept();
				System.out.println("connected");
				executor.execute(new receiveThread(client));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
