package com.pelberix.controlloinfotarga.model;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one list row. No constructor sets anything, so String and Drawable fields
 * stay null and int fields stay 0 until their setter runs. Getters return the stored value
 * unchanged and never supply a default.
 */
public class ListItem {
	private String label;
	private String subtitle;
	private int count;
	/**
	 * Drawables are kept as passed, not copied. One instance given to several items and shown in
	 * several views shares its bounds and state across them.
	 */
	private Drawable icon;
	private String state;
	private String suffix;
	private String detail;
	private Drawable banner;
	private String header;
	private String footer;
	private String hint;
	private String timestamp;
	private String status;
	private String message;
	/**
	 * count, position and priority are plain ints with no range check, so negative values are
	 * stored as given.
	 */
	private int position;
	private String attribute;
	private String note;
	private String tag;
	private Drawable badge;
	private String code;
	private String extra;
	private int priority;

	private String link;
	private String caption;


	/**
	 * url and link are separate fields; setting one leaves the other untouched.
	 */
	private String url;

    private String tooltip;
	
	public String getLabel() {
		return label;
	}

    public void setCount(int count) {
        this.count = count;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
		return subtitle;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setBanner(Drawable banner) {
		this.banner = banner;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    public int getCount() {
        return count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBadge(Drawable badge) {
        this.badge = badge;
    }

	public void setDetail(String detail) {
		this.detail = detail;
	}

    public Drawable getIcon() {
        return icon;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDetail() {
        return detail;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getPosition() {
		return position;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public Drawable getBanner() {
        return banner;
    }

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

    public String getHeader() {
        return header;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getFooter() {
        return footer;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setLink(String link) {
		this.link = link;
	}

    public String getHint() {
        return hint;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setStatus(String status) {
		this.status = status;
	}

    public String getExtra() {
        return extra;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLink() {
		return link;
	}

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    public String getTimestamp() {
        return timestamp;
    }

	public void setCaption(String caption) {
		this.caption = caption;
	}

    public String getState() {
        return state;
    }

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

    public String getCode() {
        return code;
    }

	public String getMessage() {
		return message;
	}

	public String getCaption() {
		return caption;
	}

	public String getSuffix() {
		return suffix;
	}

    public int getPriority() {
        return priority;
    }

	public Drawable getBadge() {
		return badge;
	}

}
