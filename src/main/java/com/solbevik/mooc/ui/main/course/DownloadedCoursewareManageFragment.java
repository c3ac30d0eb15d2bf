/*
 * Shows the downloaded coursewares of one course as a chapter, section and courseware tree and
 * lets the user check entries and delete the checked coursewares. The Course arrives in the
 * "course" argument; getData builds the tree from coursewares the download manager reports as
 * downloaded and flattens it into data, which the adapter displays and every selection and delete
 * method reads. Tapping a row toggles its check, spreads the change to its descendants and
 * ancestors, then refreshes the delete count and select-all state. delete removes the checked
 * coursewares in the background and closes the activity once nothing is left.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.main.course.adapter.DownloadedCoursewareAdapter;
import com.solbevik.mooc.ui.main.course.bean.Node;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.course.viewholder.DownloadedCoursewareView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedCoursewareManageFragment extends
        BasePresenterFragment<DownloadedCoursewareView> implements
        View.OnClickListener {

    private static final String TAG = "DownloadedCoursewareManageFragment";

    private Course course;

    private DownloadedCoursewareAdapter adapter;

    private ProgressDialog dialog;

    /**
     * Flat node list set by setData; null after onDestroyVu, which the delete task checks for.
     */
    private List<Node> data;

    @Override
    protected void onBindVu() {
        String str = DownloadCoursesManageFragment.getDeviceFreeSize();
        if (TextUtils.isEmpty(str)) {
            vu.setTitle(getString(R.string.unknown));
        } else {
            vu.setTitle(str);
        }
        adapter = new DownloadedCoursewareAdapter();
        adapter.setOnclickListener(this);
        vu.setAdapter(adapter);
        vu.setOnClickListener(this);
        // A missing course only logs an error, so setData is never called for this screen.
        course = (Course) getArguments().getSerializable("course");
        if (course != null) {
            setData(course);
        } else {
            SMLogger.e(TAG,
                    "报告大王，前面传过来的值不正确。我们被那小子给坑了。");
        }

        vu.setCourseNameClickListener(this);
    }

    @Override
    protected void onDestroyVu() {
        if (dialog != null) {
            dialog = null;
        }
        course = null;
        adapter = null;
        data = null;
    }

    @Override
    public String getPageName() {
        return "DownloadedCourseWareManageFragment";
    }

    @Override
    protected Class<DownloadedCoursewareView> getVuClass() {
        return DownloadedCoursewareView.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_name:
                // Tapping the course name opens the details of the course shown here.
                CourseDetailsActivity.start(course.getCourseId(), getActivity(), true);
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_select_all:
                selectAll();
                break;
            case R.id.item: {
                // The node is stored under the R.id.item tag key, not the default tag.
                Node item = (Node) v.getTag(R.id.item);
                if (item == null) {
                    SMLogger.e("DEBUG", "error : item is null.");
                } else {
                    // Unchecking clears what depends on the node: a chapter clears everything
                    // below it, a section clears its chapter and its coursewares, and a courseware
                    // clears its section and chapter.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        switch (item.type) {
                            case Node.TYPE_CHAPTER:
                                for (Node child : item.children) {
                                    child.setChecked(false);
                                    for (Node gradSon : child.children) {
                                        gradSon.setChecked(false);
                                        for (Node leaf : gradSon.children) {
                                            leaf.setChecked(false);
                                        }
                                    }
                                }
                                break;
                            case Node.TYPE_SECTION:
                                item.parent.setChecked(false);
                                for (Node courseware : item.children) {
                                    courseware.setChecked(false);
                                }
                                break;
                            case Node.TYPE_COURSEWARE:
                                item.parent.setChecked(false);
                                item.parent.parent.setChecked(false);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Checking marks the node and two levels below it, then sets the parent
                        // and grandparent to what Node.isAllChildChecked returns for each.
                        item.setChecked(true);
                        for (Node section : item.children) {
                            section.setChecked(true);
                            for (Node courseware : section.children) {
                                courseware.setChecked(true);
                            }
                        }
                        if (item.parent != null) {
                            boolean allChecked = Node
                                    .isAllChildChecked(item.parent);
                            item.parent.setChecked(allChecked);
                            if (item.parent.parent != null) {
                                item.parent.parent.setChecked(Node
                                        .isAllChildChecked(item.parent.parent));
                            }
                        }
                    }
                    // The count and select-all flag are recomputed from data after every change
                    // rather than tracked incrementally.
                    setSelectedNumber();
                    vu.setSelectAll(isAllSelected());
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * The course name is shown even when building the tree failed.
     */
    private void setData(Course course) {
        try {
            // If building the tree throws, the list is left empty, so the screen shows no rows.
            data = getData(course);
        } catch (Exception e) {
            SMLogger.e("Error", "error", e);
            data = new ArrayList<Node>();
        }
        vu.setCourseName(course.getCourseName());
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts checked nodes in data, whatever their level, for the delete button label.
     */
    private void setSelectedNumber() {
        int number = 0;
        for (Node node : data) {
            if (node.isChecked()) {
                number++;
            }
        }
        vu.setDeleteButtonNumber(number);
    }

    /**
     * An empty list counts as all selected.
     */
    private boolean isAllSelected() {
        for (Node node : data) {
            if (!node.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void showProgressDialog(String message) {
        // Builds a new dialog on every call, replacing the one the field held.
        dialog = Util.showProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.show();
    }

    private void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Deletes the downloaded files of the checked coursewares, then removes the checked nodes from
     * data.
     */
    private void delete() {
        @SuppressWarnings("unchecked")
        AsyncTask<Courseware, Void, List<Node>> task = new AsyncTask<Courseware, Void, List<Node>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog(getString(R.string.loading));
            }

            @Override
            protected List<Node> doInBackground(Courseware... params) {
                List<Node> deleted = new ArrayList<Node>();
                List<Courseware> waitForDelete = new ArrayList<Courseware>();
                // Every checked node goes into deleted, whatever its level, but only nodes holding
                // a Courseware are queued for the download manager.
                for (Node node : data) {
                    if (node.isChecked()) {
                        deleted.add(node);
                        if (node.data instanceof Courseware) {
                            waitForDelete.add((Courseware) node.data);
                        }
                    }
                }

                try {
                    CourseDownloadManager manager = CourseDownloadManager
                            .getInstance();
                    for (int i = 0; i < waitForDelete.size(); i++) {
                        // Files are deleted one courseware at a time; an exception stops the loop,
                        // so later coursewares are not reached.
                        manager.delete(waitForDelete.get(i));
                    }

                } catch (Exception e) {
                    SMLogger.e("Error", "delete courseware has an exception.",
                            e);
                    // nothing is removed from the list when deleting fails
                    deleted.clear();
                }
                return deleted;
            }

            @Override
            protected void onPostExecute(List<Node> result) {
                hideProgressDialog();
                // The user may have left the screen meanwhile: onDestroyVu has then released the
                // list and the adapter, and the deletes have still run.
                if (data == null) {
                    return;
                }
                // When removal leaves the list empty, the hosting activity is finished.
                data.removeAll(result);
                if (data.size() < 1) {
                    SMLogger.d("DEBUG", "课程 <" + course.getCourseName() + "> 已经所有课件已经删除。");
                    getActivity().finish();
                }
                vu.setDeleteButtonNumber(0);
                adapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    private void selectAll() {
        // Toggles: if every node is already checked, all are unchecked; otherwise all are checked,
        // so with 3 of 5 checked all 5 become checked.
        boolean allSelected = !isAllSelected();
        for (Node node : data) {
            node.setChecked(allSelected);
        }
        vu.setSelectAll(allSelected);
        setSelectedNumber();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the tree of downloaded coursewares below a root node and returns it flattened by
     * Node.toList.
     */
    private List<Node> getData(Course course) throws Exception {

        Node rootNode = Node.getRootNode();
        // Each node is numbered by its position in the full course, counting entries that end up
        // hidden: chapterCount runs over the whole course, sectionCount restarts per chapter and
        // coursewareCount per section, so if only the third courseware of a section is downloaded
        // its node gets 3.
        int chapterCount = 1;
        int sectionCount = 1;
        int coursewareCount = 1;
        for (Chapter chapter : course.getChapters()) {
            Node chapterNode = new Node(null, chapter, chapterCount++);
            for (Section section : chapter.getSections()) {
                Node sectionNode = new Node(chapterNode, section, sectionCount++);
                for (Courseware courseware : section.getCoursewares()) {
                    SMLogger.d("JERRY", "type: " + courseware.getType());
                    // A quiz ends the walk through that section, so coursewares after the first
                    // quiz are not listed even when downloaded.
                    if ("quiz".equals(courseware.getType())) {
                        break;
                    }
                    if (CourseDownloadManager.getInstance()
                            .isCoursewareDonwloaded(courseware)) {
                        Node coursewareNode = new Node(sectionNode, courseware, coursewareCount);
                        coursewareNode.size = CourseDownloadManager.getInstance().getCoursewareSize(courseware);
                        sectionNode.addChilde(coursewareNode);
                    }
                    coursewareCount++;
                }

                // Sections and chapters without downloaded coursewares are dropped;
                // measureTotalSize runs only once the node's children are all added.
                if (sectionNode.children.size() > 0) {
                    chapterNode.addChilde(sectionNode);
                    sectionNode.measureTotalSize();
                }
                coursewareCount = 1;
            }
            if (chapterNode.children.size() > 0) {
                rootNode.addChilde(chapterNode);
                chapterNode.measureTotalSize();
            }
            sectionCount = 1;
        }

        return Node.toList(rootNode.children);
    }

}
