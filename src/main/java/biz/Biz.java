package biz;

import java.util.ArrayList;

import dao.Dao;
import dao.IDao;
import util.PropertiesUtils;

public class Biz implements IBiz {
	// Dao 的一个实例不能同时服务两次调用，所以每个 Biz 持有自己的 Dao
	IDao dao = new Dao();
	@Override
	public boolean insert(ArrayList<String> list) {
		//玉泉站单帧数据
		if(list.get(0).contains("HEBJHEBDYQZ0"))
			return dao.insertLineYuquan(list.get(0));
		// mark 取自 db.properties：1 为普通板，2 为按 6.1、5.7 系数换算的板
		int mark = Integer.parseInt(PropertiesUtils.getValue("mark", "db.properties"));
		return dao.insertLineV1(list, mark);
	}
}
