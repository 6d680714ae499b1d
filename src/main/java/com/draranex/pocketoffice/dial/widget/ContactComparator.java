/*
 * Sorts contact holders by their second string, with "#" first, "@" last and every other value in
 * plain string order.
 */
package com.draranex.pocketoffice.dial.widget;

import com.draranex.pocketoffice.dial.domain.FiveStringHolder;

import java.util.Comparator;

/**
 * 按索引字符串排序，"#"排在最前，"@"排在最后
 *
 */
public class ContactComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareItems((FiveStringHolder) object1, (FiveStringHolder) object2);
	}

	public int compareItems(FiveStringHolder item1, FiveStringHolder item2) {
		// 相同的索引视为相等，保证比较结果一致
		if (item1.getSecond().equals(item2.getSecond())) {
			return 0;
		}
		// Equal values already returned 0, so "@" versus "A" gives 1, and "B" versus "#" also
		// gives 1.
		if (item1.getSecond().equals("@") || item2.getSecond().equals("#")) {
			return 1;
		} else if (item1.getSecond().equals("#") || item2.getSecond().equals("@")) {
			return -1;
		} else {
			return item1.getSecond().compareTo(item2.getSecond());
		}
	}
}
