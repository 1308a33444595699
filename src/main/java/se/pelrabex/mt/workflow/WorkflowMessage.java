/*
 * Builds one vertically stacked Swing entry for a revision log entry: a bold strip with the
 * author's full name and avatar, an optional grey-outlined bubble holding the entry's message, and
 * a grey strip with the workflow action and the entry's time. The constructor adds the three parts
 * in that order. getWorkflowTransitionAction turns the entry's stored state string into a
 * localized action phrase. SpeechBorder draws the bubble's outline.
 */
package se.pelrabex.mt.workflow;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import se.pelrabex.extensions.store.MTRevisionLogEntry;
import se.pelrabex.extensions.store.WorkflowState;

public class WorkflowMessage extends JPanel {
    /**
     * Initialized as a field so that it is already set when the constructor body calls
     * getWorkflowTransitionAction.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    public WorkflowMessage(MTRevisionLogEntry prevEntry) {
        // PAGE_AXIS stacks the children top to bottom in the order they are added: user strip,
        // bubble, info strip.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        {
            // Name of user that wrote entry
            JPanel userStrip = new JPanel();
            userStrip.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            JLabel userLabel = new JLabel(
                    prevEntry.getUser().getFullName(),
                    prevEntry.getUser().getAvatar24(),
                    SwingConstants.LEFT
            );
            // The 10-pixel bottom inset separates the name from the bubble, and the 5-pixel left
            // inset moves the name in slightly.
            userLabel.setBorder(new EmptyBorder(0, 5, 10, 0));
            userLabel.setFont(userLabel.getFont().deriveFont(Font.BOLD, 15));
            userStrip.add(userLabel);
            add(userStrip);
        }

        {
            // Message box
            String msg = prevEntry.getMessage();

            // If message is empty or contains only whitespace, skip it altogether:
            if (msg != null && !msg.trim().isEmpty()) {
                JPanel bubble = new JPanel();
                bubble.setLayout(new BorderLayout());
                // The border's 10-pixel bottom inset keeps the text area above the drawn
                // rectangle, leaving a blank band under the bubble.
                bubble.setBorder(new SpeechBorder(new Color(200, 200, 200)));
                JTextArea text = new JTextArea();
                text.setEditable(false);
                text.setLineWrap(true);
                // Word wrapping lets a long message grow in height inside the log's width instead
                // of widening the panel.
                text.setWrapStyleWord(true);
                // Uses the default label font at 12 pt so the message matches the surrounding
                // labels rather than the text area's own font.
                text.setFont(new JLabel().getFont().deriveFont(12f));
                text.setText(msg);
                bubble.add(text, BorderLayout.CENTER);
                add(bubble);
            }
        }

        {
            // Date and workflow state
            JPanel infoStrip = new JPanel();
            infoStrip.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            infoStrip.setBorder(new EmptyBorder(0, 0, 10, 0));

            // What action did the user do in the entry?
            String workflowStateTransition = getWorkflowTransitionAction(prevEntry.getWorkflowState());
            // States with no mapped phrase get neither a label nor the 10-pixel spacer, so only
            // the time is shown.
            if (workflowStateTransition != null) {
                infoStrip.add(createInfoLabel(workflowStateTransition));
                infoStrip.add(Box.createHorizontalStrut(10));
            }

            // Format date to string:
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The pattern gives minute precision on a 24-hour clock; a new formatter is built for
            // each entry.
            infoStrip.add(createInfoLabel(df.format(prevEntry.getTimestamp())));

            add(infoStrip);
        }

    }

    private JLabel createInfoLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 15f));
        label.setForeground(new Color(200, 200, 200));
        return label;
    }

    /**
     * Each comparison calls equals on the enum's string, so a null or unknown state matches
     * nothing and returns null. The phrase names the action that led into the state, so
     * UNDER_REVISION reads as a rejection and EDITABLE as a new version.
     */
    private String getWorkflowTransitionAction(String workflowState) {
        if (WorkflowState.UNDER_REVIEW.toString().equals(workflowState)) {
            return langBundle.getString("WorkflowMessage.sentForReview");
        } else if (WorkflowState.UNDER_APPROVAL.toString().equals(workflowState)) {
            return langBundle.getString("WorkflowMessage.sentForApproval");
        } else if (WorkflowState.UNDER_REVISION.toString().equals(workflowState)) {
            return langBundle.getString("WorkflowMessage.rejected");
        } else if (WorkflowState.APPROVED.toString().equals(workflowState)) {
            return langBundle.getString("WorkflowMessage.approved");
        } else if (WorkflowState.EDITABLE.toString().equals(workflowState)) {
            return langBundle.getString("WorkflowMessage.createdNewVersion");
        }

        return null;
    }

    /**
     * Draws a one-pixel rectangle and leaves its bottom 9 pixels unpainted; the same Insets object
     * is returned on every call.
     */
    private static class SpeechBorder implements Border {
        private final Insets insets = new Insets(1, 1, 10, 1);
        private final Color color;

        public SpeechBorder(Color color) {
            this.color = color;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(color);

            int BOTTOM = 9;

            Point p1 = new Point(x, y);
            Point p2 = new Point(x + width - 1, y);
            // Example: with y = 0 and height = 50, the bottom edge is drawn at row 40 and rows 41
            // to 49 stay blank.
            Point p3 = new Point(x + width - 1, y + height - 1 - BOTTOM);
            Point p4 = new Point(x, y + height - 1 - BOTTOM);

            GeneralPath path = new GeneralPath();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.lineTo(p1.x, p1.y);

            g2.setColor(color);
            g2.draw(path);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return insets;
        }

        @Override
        public boolean isBorderOpaque() {
            // Returns false because only the outline is painted and the pixels inside are left as
            // they are.
            return false;
        }
    }
}
