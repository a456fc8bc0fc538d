/*
 * Builds one "Options" tab where the user enters the organization and project identifiers, a JSON
 * request body and a result format. loadSettingsFrom copies stored settings into the Swing
 * components. saveSettingsTo copies the components back into a private settings object, validates
 * it, then writes it out. The components are created in the constructor, so both methods rely on
 * createOptionsPanel having run first.
 */
package com.bratavan.nodes.sentry.v0.operation.createanissuealertruleforaproject;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateAnIssueAlertRuleForAProject" Node.
 * Create an issue alert rule for a project.
 *
 * This node dialog derives from {@link org.knime.core.node.NodeDialogPane}.
 *
 */
class CreateAnIssueAlertRuleForAProjectNodeDialog
        extends NodeDialogPane {


    /**
     * Dialog-local settings object used only to stage values between the Swing fields and the
     * NodeSettings objects; it is a separate instance from the one the node model holds.
     */
    private final CreateAnIssueAlertRuleForAProjectNodeSettings nodeSettings = new CreateAnIssueAlertRuleForAProjectNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    /**
     * The scroll pane is kept rather than the text area; the editor text is reached through
     * getTextArea() when loading and saving.
     */
    private RTextScrollPane body;
    /**
     * Holds the ResponseMapper instances themselves, while the stored setting is the identifier of
     * the selected one.
     */
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node dialog.
     */
    CreateAnIssueAlertRuleForAProjectNodeDialog() {
        super();
        // The tab is built here because createOptionsPanel assigns the component fields that
        // loadSettingsFrom and saveSettingsTo read.
        addTab("Options", createOptionsPanel());
    }


    /**
     * Lays out four rows in a three-column GridBagLayout: a right-aligned label, an empty spacer,
     * and the input stretched horizontally. One GridBagConstraints object is reused, so each row
     * resets the gridx, weightx, fill and anchor values the previous row changed, and ends by
     * incrementing gridy.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // Top, Left, Bottom, Right
        final var c = new GridBagConstraints();
        // Two pixels of padding on every side of each cell.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var organizationLabel = new LabelButton("Organization Id or Slug:");
            panel.add(organizationLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills the middle column so every row keeps the same three-column
            // shape.
            panel.add(new JLabel(""), c);

            c.gridx++;
            // Only the input column takes extra width when the dialog grows, because the label
            // columns keep weightx 0.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            organizationIdOrSlug = new JTextField(30);
            panel.add(organizationIdOrSlug, c);
            c.gridy++;
        }
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var projectLabel = new LabelButton("Project Id or Slug:");
            panel.add(projectLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            projectIdOrSlug = new JTextField(30);
            panel.add(projectIdOrSlug, c);
            c.gridy++;
        }
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The request body editor gets JSON highlighting and code folding.
            final var bodyTextArea = new RSyntaxTextArea();
            bodyTextArea.setCodeFoldingEnabled(true);
            bodyTextArea.setSyntaxEditingStyle("text/json");
            bodyTextArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(bodyTextArea);
            // With fill set to HORIZONTAL the editor stretches only in width, so its height comes
            // from the preferred 300 pixels.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
            c.gridy++;
        }
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // A JComboBox built from a non-empty array selects its first element, so a fresh
            // dialog shows the first mapper until settings are loaded.
            resultFormat = new JComboBox<>(CreateAnIssueAlertRuleForAProjectNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }
        return panel;
    }


    /**
     * Empty; it is called at the end of loadSettingsFrom.
     */
    private void updateComponents() {
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Text is copied without trimming, so a field holding only spaces passes the isEmpty check
        // in validation.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // target settings untouched and propagates to the caller.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        // If the result format key is absent, loading falls back to the identifier "raw_response",
        // and getResponseMapper below throws when no mapper has that identifier.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // Selects by passing a mapper taken from MAPPERS, the same instances the combo box was
        // built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
