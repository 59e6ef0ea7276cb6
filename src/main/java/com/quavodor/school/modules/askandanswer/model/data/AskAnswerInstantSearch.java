package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * An instant-search reply: each hit carries the question's html and url, and the reply itself
 * holds the hits in htmlList.
 */
public class AskAnswerInstantSearch extends AppData {

	private static final long serialVersionUID = 1L;

	private String html, url;
	private List<AskAnswerInstantSearch> htmlList = new ArrayList<AskAnswerInstantSearch>();

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<AskAnswerInstantSearch> getHtmlList() {
		return htmlList;
	}

	/**
	 * Appends one hit.
	 */
	public void setQuestionList(AskAnswerInstantSearch hit) {
		htmlList.add(hit);
	}
}
