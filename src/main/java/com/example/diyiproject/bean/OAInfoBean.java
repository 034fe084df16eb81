/*
 * Holds one record's data: an image address, an int people type, a list of tasks and a list of
 * comments, kept in the nested TaskBean and CommentListBean types. The outer class only stores and
 * hands back these values through plain accessors, and nothing is checked or derived. TaskBean
 * implements Serializable, so a single task can be written with Java serialization on its own.
 * CommentListBean implements the adapter library's MultiItemEntity, so each comment picks its own
 * row layout through getItemType.
 */
package com.example.diyiproject.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class OAInfoBean {
    private String ImageUrl;
    private int PeopleType;

    /**
     * Task and CommentList stay null until set and are held as given.
     */
    private List<TaskBean> Task;

    private List<CommentListBean> CommentList;

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public int getPeopleType() {
        return PeopleType;
    }

    public void setPeopleType(int PeopleType) {
        this.PeopleType = PeopleType;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this bean's tasks;
     * the same holds for getCommentList.
     */
    public List<TaskBean> getTask() {
        return Task;
    }

    public void setTask(List<TaskBean> Task) {
        this.Task = Task;
    }

    public List<CommentListBean> getCommentList() {
        return CommentList;
    }

    public void setCommentList(List<CommentListBean> CommentList) {
        this.CommentList = CommentList;
    }

    /**
     * Every field here is a String or an int, so default Java serialization of a task needs no
     * further serializable types.
     */
    public static class TaskBean implements Serializable{
        private String CopyPeopleName;
        private String ExecutePeopleName;
        private String Content;
        private String Title;
        private String CreateTime;
        private String EndTime;
        private String ExecutePeopleId;
        /**
         * State and StateView are stored independently: setting one never updates the other, so
         * callers who change one must keep the other in step themselves.
         */
        private int State;
        private int Id;
        private String CreatePeopleName;
        private String StateView;

        public String getCopyPeopleName() {
            return CopyPeopleName;
        }

        public void setCopyPeopleName(String CopyPeopleName) {
            this.CopyPeopleName = CopyPeopleName;
        }

        public String getExecutePeopleName() {
            return ExecutePeopleName;
        }

        public void setExecutePeopleName(String ExecutePeopleName) {
            this.ExecutePeopleName = ExecutePeopleName;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public String getExecutePeopleId() {
            return ExecutePeopleId;
        }

        public void setExecutePeopleId(String ExecutePeopleId) {
            this.ExecutePeopleId = ExecutePeopleId;
        }

        public int getState() {
            return State;
        }

        public void setState(int State) {
            this.State = State;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getCreatePeopleName() {
            return CreatePeopleName;
        }

        public void setCreatePeopleName(String CreatePeopleName) {
            this.CreatePeopleName = CreatePeopleName;
        }

        public String getStateView() {
            return StateView;
        }

        public void setStateView(String StateView) {
            this.StateView = StateView;
        }
    }

    /**
     * Implements MultiItemEntity so that a multi-type list adapter from that library can choose a
     * row layout for each comment from getItemType.
     */
    public static class CommentListBean implements MultiItemEntity {
        private int Id;
        private int IsImage;
        private String CreateId;
        private int TaskId;
        private String Content;
        private int Step;
        /**
         * hasDate doubles as the row's view type through getItemType, so its values must match the
         * item types registered with the adapter; for example, if rows carry 0 and 1, the adapter
         * needs a layout for each.
         */
        private int hasDate;

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        /**
         * CreateTime is declared below its accessors; Java does not care about placement, and it
         * behaves like the other fields.
         */
        private String CreateTime;
        /**
         * Type is a separate int from the view type, and changing it has no effect on getItemType.
         */
        private int Type;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getIsImage() {
            return IsImage;
        }

        public void setIsImage(int IsImage) {
            this.IsImage = IsImage;
        }

        public String getCreateId() {
            return CreateId;
        }

        public void setCreateId(String CreateId) {
            this.CreateId = CreateId;
        }

        public int getTaskId() {
            return TaskId;
        }

        public void setTaskId(int TaskId) {
            this.TaskId = TaskId;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public int getStep() {
            return Step;
        }

        public void setStep(int Step) {
            this.Step = Step;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getHasDate() {
            return hasDate;
        }

        public void setHasDate(int hasDate) {
            this.hasDate = hasDate;
        }

        /**
         * Returns hasDate rather than Type, so calling setHasDate is what moves a comment to a
         * different row layout.
         */
        @Override
        public int getItemType() {
            return hasDate;
        }
    }
}
