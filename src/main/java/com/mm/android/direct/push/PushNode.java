/*
 * Holds one node of a serializable tree: an id, title, type string and number, flags for parent,
 * checked and selected state, and a list of child nodes of the same class. Every constructor
 * starts with an empty child list, and children are found by linear scans on id or number.
 */
package com.mm.android.direct.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class PushNode implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private int num;
	/**
	 * Starts true, so a node counts as a parent until setParent(false) is called.
	 */
	private boolean isParent = true;
	private String type;
	private ArrayList<PushNode> pushItems = null;
	private boolean isChecked;
	private boolean isSelected = false;
	
	public PushNode()
	{
		pushItems = new ArrayList<PushNode>();
	}
	
	public PushNode(int id, String title,String type)
	{
		this.id = id;
		this.title = title;
		this.type = type;
		pushItems = new ArrayList<PushNode>();
	}
	
	public PushNode(int id, String title,String type,int num)
	{
		this.id = id;
		this.title = title;
		this.type = type;
		this.num = num;
		pushItems = new ArrayList<PushNode>();
	}
	public int getId() {
		return id;
	}
	public int getNum() {
		return num;
	}
	/**
	 * Scans children in list order and returns the first whose id matches, or null; the num lookup
	 * below works the same way.
	 */
	public PushNode getPushChildByChildId(int childId) {
		Iterator<PushNode> it = pushItems.iterator();
	     while(it.hasNext()){
	    	 PushNode pushItem = it.next();
	         if(pushItem.getId() == childId)
	         {
	             return pushItem;
	         }
	     }
	     return null;
	}
	public PushNode getPushChildByChildNum(int childNum) {
		Iterator<PushNode> it = pushItems.iterator();
	     while(it.hasNext()){
	    	 PushNode pushItem = it.next();
	         if(pushItem.getNum() == childNum)
	         {
	             return pushItem;
	         }
	     }
	     return null;
	}
	  
	public ArrayList<PushNode> getPushItems() {
		return pushItems;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean hasChildren() {

		// A null list from setPushItems and an empty one both count as no children.
		return (pushItems != null && pushItems.size() != 0);
	}

	public boolean hasGrandson() {
		
		 // Checks only the first child, so a later child that has children still yields false.
		 return  (hasChildren() && pushItems.get(0).hasChildren());
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isParent() {
		return isParent;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public void setPushItems(ArrayList<PushNode> pushItems) {
		this.pushItems = pushItems;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}



}
