package tr.brirovex.classes;

import java.io.Serializable;

/**
 * A type "3" item is answered on a step scale: its options hold the step count and its selection
 * the chosen step's index, so it starts at "0". Other items keep the chosen option's text.
 */
public class SurveyMainItem implements Serializable {
	private String id, title, type, options, require, selection;

	public SurveyMainItem(String id, String title, String type, String options, String require) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.options = options;
		this.require = require;
		this.selection = type.contentEquals("3") ? "0" : "";
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getOptions() {
		return options;
	}

	public String getRequire() {
		return require;
	}

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}
}
