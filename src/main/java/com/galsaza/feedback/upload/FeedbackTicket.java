package com.galsaza.feedback.upload;

/**
 * One feedback or debug-log report as the forms fill it in and LogUploader sends it. FeedbackStore
 * keeps subject, email and description of a report that failed to send.
 */
public class FeedbackTicket {
    public String subject;
    public String email;
    public String description;
    public String name;
    public String issueType;
    // The app's short package name, and its English name as a key.
    public String appName;
    public String appNameKey;
    public String deviceId;
    // "custom_feedback" from the debug-log form; a resent saved report is "History Feedback".
    public String feedbackType;
    public String category;
    public String summary;
    public String details;
    // Used by the statistics upload.
    public String logType;
    public String project;
}
