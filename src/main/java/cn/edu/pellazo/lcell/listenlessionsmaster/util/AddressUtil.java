/*
 * Converts a string of decimal digits into Chinese numerals and turns raw answer counts on a
 * CourseRecord into per-option fractions. The two static methods share no state. initQuestion
 * counts how often each option id was chosen. It then writes count divided by the number of
 * results onto every option of the record's own process scale.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;

import java.util.HashMap;
import java.util.Map;

public class AddressUtil {
	/**
	 * Each non-zero digit except the last gets its numeral plus the unit at index count-2-i. A
	 * zero is written only when the next digit is non-zero. For example, "105" gives 一百, then 零
	 * (because the next digit is 5), then 五. The unit table has 11 entries, so the input may have
	 * at most 12 digits.
	 */
	public static String toChinese(String number) {
		String[] num = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		String[] str = { "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千" };

		String result = "";
		int count = number.length();
		for (int i = 0; i < count; i++) {
			int current = number.charAt(i) - '0'; // 这个字符所表示数字的大小

			// The last digit never takes a unit, and a zero never takes one either, which is why
			// both tests guard the unit branch.
			if (i != count - 1 && current != 0) {
				result += num[current] + str[count - 2 - i];
			} else if (current != 0 || count == 1
					|| (i != count - 1 && number.charAt(i + 1) != '0')) {
				result += num[current];
			}
		}
		return result;
	}
	/**
	 * A null record is ignored. Option results take precedence: process scale lists are counted
	 * only when there are no option results.
	 */
	public static void initQuestion(CourseRecord cr) {
		if (cr != null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			int allSize = 0;
			// allSize is the number of submitted results, not the number of selections. A result
			// with several options raises several counts but allSize only once.
			if (cr.getOptionResults() != null
					&& cr.getOptionResults().size() > 0) {
				allSize = cr.getOptionResults().size();
				for (int i = 0; i < cr.getOptionResults().size(); i++) {
					OptionResult op = cr.getOptionResults().get(i);
					for (int j = 0; j < op.getOptions().size(); j++) {
						String optionid = op.getOptions().get(j);
						if (map.get(optionid) == null) {
							map.put(optionid, 1);
						} else {
							map.put(optionid, map.get(optionid) + 1);
						}
					}
				}
			} else if (cr.getListProcessScale() != null
					&& cr.getListProcessScale().size() > 0) {
				allSize = cr.getListProcessScale().size();
				// In this branch only options marked checked are counted.
				for (int i = 0; i < cr.getListProcessScale().size(); i++) {
					ProcessScale op = cr.getListProcessScale().get(i);
					for (int j = 0; j < op.getQuestion().size(); j++) {
						ProcessScaleQuestion question = cr.getListProcessScale()
								.get(i).getQuestion().get(j);
						for (int k = 0; k < question.getOptions().size(); k++) {
							ProcessScaleOption option = cr
									.getListProcessScale().get(i).getQuestion()
									.get(j).getOptions().get(k);
							if (option.isChecked()) {
								if (map.get(option.getId()) == null) {
									map.put(option.getId(), 1);
								} else {
									map.put(option.getId(),
											map.get(option.getId()) + 1);
								}
							}
						}
					}
				}
			}
			// When nothing was counted the options keep their previous counts, since this loop is
			// skipped entirely.
			if (map.size() > 0) {
				for (int i = 0; i < cr.getProcessScale().getQuestion().size(); i++) {
					ProcessScaleQuestion pp = cr.getProcessScale().getQuestion()
							.get(i);
					for (int j = 0; j < pp.getOptions().size(); j++) {
						ProcessScaleOption po = cr.getProcessScale()
								.getQuestion().get(i).getOptions().get(j);
						if (map.get(po.getId()) != null) {
							int count = map.get(po.getId());
							// The multiplication by 1.0f forces float division. For example, an
							// option chosen 3 times across 4 results gets 0.75 instead of the 0
							// that integer division would give.
							float f = count / (allSize * 1.0f);
							po.setCount(f);
						} else {
							// An option nobody picked is reset to 0, so stale counts from an
							// earlier call do not remain.
							po.setCount(0);
						}
					}
				}
			}
		}
	}
}
