/*
 * Holds four text values of a feedback message, the content, the contact and two app fields. The
 * constructor sets all of them at once, paired getters and setters read or replace each one, and
 * toString renders every field.
 */
package com.syritec.filetransform.api;

public class FeedBackRequest {
    /**
     * FeedbackContent : 留言反馈内容
     * FeedbackContact : 留言联系方式
     */

    private String FeedbackContent;
    private String FeedbackContact;
    private String FeedbackAppName;
    private String FeedbackAppVName;

    public FeedBackRequest(String feedbackContent, String feedbackContact, String feedbackAppName, String feedbackAppVName) {
        // The parameters start lower case and the fields upper case, so these bare assignments
        // reach the fields without needing this.
        FeedbackContent = feedbackContent;
        FeedbackContact = feedbackContact;
        FeedbackAppName = feedbackAppName;
        FeedbackAppVName = feedbackAppVName;
    }

    public String getFeedbackContent() {
        return FeedbackContent;
    }

    public void setFeedbackContent(String FeedbackContent) {
        // Here the parameter has exactly the field's name, so this. is required; a bare assignment
        // would only overwrite the parameter itself.
        this.FeedbackContent = FeedbackContent;
    }

    public String getFeedbackContact() {
        return FeedbackContact;
    }

    public void setFeedbackContact(String FeedbackContact) {
        this.FeedbackContact = FeedbackContact;
    }

    public String getFeedbackAppName() {
        return FeedbackAppName;
    }

    public void setFeedbackAppName(String FeedbackAppName) {
        this.FeedbackAppName = FeedbackAppName;
    }

    public String getFeedbackAppVName() {
        return FeedbackAppVName;
    }

    public void setFeedbackAppVName(String FeedbackAppVName) {
        this.FeedbackAppVName = FeedbackAppVName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes even when null, so a missing contact prints as
        // FeedbackContact='null'.
        return "FeedBackRequest{" +
                "FeedbackContent='" + FeedbackContent + '\'' +
                ", FeedbackContact='" + FeedbackContact + '\'' +
                ", FeedbackAppName='" + FeedbackAppName + '\'' +
                ", FeedbackAppVName='" + FeedbackAppVName + '\'' +
                '}';
    }
}
