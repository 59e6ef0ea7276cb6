package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders answers oldest first by lastAsked, which is "yyyy-MM-dd HH:mm:ss" or an epoch time in
 * seconds or milliseconds. A missing or unreadable time counts as the oldest.
 */
public class DateComparator implements Comparator<AskandAnswerExpertAnswerData> {

	@Override
	public int compare(AskandAnswerExpertAnswerData lhs, AskandAnswerExpertAnswerData rhs) {
		return Long.compare(toMillis(lhs.getLastAsked()), toMillis(rhs.getLastAsked()));
	}

	private static long toMillis(String lastAsked) {
		if (lastAsked == null) {
			return 0;
		}
		String value = lastAsked.trim();
		if (value.matches("\\d+")) {
			long time = Long.parseLong(value);
			return time < 100000000000L ? time * 1000 : time;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
