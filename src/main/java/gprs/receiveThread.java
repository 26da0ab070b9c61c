/*
 * Serves one client connection: reads frames into a list, passes it to Biz.insert, sends a fixed
 * acknowledgement line when that returns true, then waits 15 seconds and closes the socket.
 */
package gprs;

import biz.Biz;
import biz.IBiz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class receiveThread extends Thread {
	Socket client;
	OutputStream os;

	public receiveThread(Socket socket) {
		this.client = socket;
	}

	IBiz biz = new Biz();
	int frameId = 0;
	int length  =0;

	@Override
	public void run() {
		try {
			InputStream is = client.getInputStream();
			os = client.getOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			System.out.println("start reading...");
			ArrayList<String> list = new ArrayList<>();
			while((len = is.read(buffer))!=-1){
				String text = new String(buffer,0,len);
				System.out.println(text);
				// Each read is treated as one frame: characters 2–4 hold the frame number and 7–9
				// the total count, both decimal.
				frameId = Integer.parseInt(text.substring(2, 4));
				length = Integer.parseInt(text.substring(7, 9));
				System.out.println("id:"+frameId+" length:"+length);
				//单帧数据
				if(text.length()==41){
					list.add(text);
					break;
				}else if(text.endsWith("#")&&frameId==length){
					text = text.substring(0, text.length()-1);
					list.add(text);
					break;
				}else if(list.size()+1==frameId)
					list.add(text);
			}
			System.out.println(new Date(System.currentTimeMillis()));
			System.out.println("insert");
			insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 出错时 insert 未关闭连接，在此关闭
			try {
				if(client!=null)
					client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void insert(ArrayList<String> list) throws IOException {
		if(biz.insert(list)){
			os.write("JINTOUXIANOK".getBytes());
			os.write("\n".getBytes());
			os.flush();
			System.out.println("read finish..."+new Date(System.currentTimeMillis()));
		}
		try {
			Thread.sleep(15*1000);
			if(client!=null){
				client.close();
				client = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
