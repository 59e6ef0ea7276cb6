/*
 * Orders expert answers ascending by key: a first key of 3 against 5 gives -1, equal keys give 0,
 * and a larger first key gives 1.
 */
package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;

import java.util.Comparator;

public class QuestionDetailAnswerComparator implements Comparator<AskandAnswerExpertAnswerData> {

	@Override
    public int compare(AskandAnswerExpertAnswerData object1, AskandAnswerExpertAnswerData object2) {
		return ((object2.getKey() > object1.getKey()) ? -1 : ((object2.getKey() == object1.getKey()) ? 0 : 1));
    }
}
