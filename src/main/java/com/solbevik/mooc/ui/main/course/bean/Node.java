/*
 * Builds a three-level tree of chapters, sections and coursewares, where each node wraps one data
 * object and links to its parent and children. Nodes carry a checked flag and a size. Check state
 * and sizes are read or summed one subtree level at a time. toList flattens the tree into display
 * order.
 */
package com.solbevik.mooc.ui.main.course.bean;

import android.content.Context;
import android.support.annotation.StringRes;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * data层封装
 *
 * type (see {@link #TYPE_CHAPTER} .etc)
 *
 * parent if roots parent ,will be null
 */
public class Node implements Serializable {

    public static final int TYPE_CHAPTER = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_COURSEWARE = 3;
    private static final long serialVersionUID = -676073320018428304L;
    public Object data;
    public int type;
    /**
     * Holds -1 until set. measureTotalSize replaces it with the sum of the children's sizes, so
     * call it after every child's size is final.
     */
    public long size = -1;
    public Node parent;
    public List<Node> children;
    private boolean checked = false;

    private String name = "";

    /**
     * 给根节点准备的构造器
     */
    private Node() {
        // The root keeps null data and parent, type 0 and an empty name; type 0 matches no case in
        // isAllChildChecked, which then returns false.
        children = new ArrayList<>();
    }

    public Node(Node parent, Object data, int index) {
        this.parent = parent;
        this.data = data;
        children = new ArrayList<>();
        if (data instanceof Chapter) {
            this.type = TYPE_CHAPTER;
            this.name = ((Chapter) data).getTitle();
        } else if (data instanceof Section) {
            this.type = TYPE_SECTION;
            this.name = ((Section) data).getTitle();
        } else if (data instanceof Courseware) {
            this.type = TYPE_COURSEWARE;
            // Courseware names get a leading full-width space, unlike chapter and section names.
            this.name = "　" + ((Courseware) data).getTitle();
        } else {
            // Any other data type, including null, is rejected, so every non-root node has one of
            // the three types.
            throw new ClassCastException("类型不能确定，不是认识的类型");
        }
    }

    /**
     * 把树状结构的节点拆分成List
     */
    public static List<Node> toList(List<Node> nodes) {
        List<Node> nodeList = new ArrayList<>();
        // Walks exactly three levels, so children of a courseware are not listed. Chapter A with
        // sections S1 (c1, c2) and S2 (empty) gives A, S1, c1, c2, S2.
        for (Node chapterNode : nodes) {
            nodeList.add(chapterNode);
            for (Node sectionNode : chapterNode.children) {
                nodeList.add(sectionNode);
                for (Node courserwareNode : sectionNode.children) {
                    nodeList.add(courserwareNode);
                }
            }
        }
        return nodeList;
    }

    /**
     * 检查Node下面所有Leaf节点是否全部都被选中
     */
    public static boolean isAllChildChecked(Node node) {
        boolean allChecked = false;
        // A chapter passes only if every section's own flag and every courseware under it are set;
        // a section needs every courseware set. A chapter or section with no children passes, and
        // a courseware always yields false.
        switch (node.type) {
            case TYPE_CHAPTER:
                allChecked = true;
                for (Node section : node.children) {
                    if (section.isChecked()) {
                        for (Node courseware : section.children) {
                            if (!courseware.isChecked()) {
                                allChecked = false;
                                // This break leaves only the courseware loop; the section loop
                                // goes on, but allChecked can no longer become true again.
                                break;
                            }
                        }
                    } else {
                        allChecked = false;
                        break;
                    }
                }
                break;
            case TYPE_SECTION:
                allChecked = true;
                for (Node courseware : node.children) {
                    if (!courseware.isChecked()) {
                        allChecked = false;
                    }
                }
                break;
            case TYPE_COURSEWARE:
                break;
        }
        return allChecked;
    }

    public static Node getRootNode() {
        return new Node();
    }

    private String getString(@StringRes int recId) {
        Context context = NeolionApplication.getAppContext();
        return context.getString(recId);
    }

    public void addChilde(Node node) {
        this.children.add(node);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    /**
     * 把直接子节点的Size累加到该节点
     */
    public void measureTotalSize() {
        // A node without children keeps its current size. Sizes add up only one level, so set
        // courseware sizes first, then measure sections, then chapters: sections of 300 and 200
        // give their chapter 500.
        if (children != null && children.size() > 0) {
            size = 0;
            for (Node node : children) {
                size += node.size;
            }
        }
    }
}
