/*
 * Database writes for received frame lines, each returning whether it succeeded.
 */
package dao;

import java.util.ArrayList;

public interface IDao {
	boolean insertLineV1(ArrayList<String> texts,int mark);
	boolean insertLineYuquan(String text);
	boolean insertLineV2(ArrayList<String> text);
}
