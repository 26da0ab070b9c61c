/*
 * Contract for storing one received group of frame lines; returns whether storing succeeded.
 */
package biz;

import java.util.ArrayList;

public interface IBiz {
	boolean insert(ArrayList<String> list);
}
