/*
 * Builds the Swing configuration panel for the issue-update node and moves values between its
 * widgets and an UpdateAnIssueNodeSettings instance. The constructor lays out four rows once.
 * loadSettingsFrom reads the stored settings into nodeSettings and then copies them into the
 * widgets. saveSettingsTo goes the other way: it copies widget contents into nodeSettings,
 * validates them, and only then writes. The same nodeSettings object serves both directions, so it
 * acts as the staging area between the dialog and the settings store.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissue;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * {@link NodeDialogPane} for the "UpdateAnIssue" node.
 *
 */
class UpdateAnIssueNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, overwritten on every load and save, so it carries nothing of
     * its own between dialog openings.
     */
    private final UpdateAnIssueNodeSettings nodeSettings = new UpdateAnIssueNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField issueId;

    /**
     * Scroll pane wrapping a JSON syntax-highlighting editor; its text is reached through
     * getTextArea when loading and saving.
     */
    private RTextScrollPane body;

    /**
     * Holds the ResponseMapper objects themselves; saving stores the selected mapper's identifier,
     * not its position.
     */
    private JComboBox<ResponseMapper> resultFormat;

    UpdateAnIssueNodeDialog() {
        super();
        // add tabs to dialog
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row uses three grid columns: a right-aligned label at x 0, an empty spacer label at
        // x 1, and the input at x 2. Only the input takes horizontal weight, so it absorbs any
        // extra width.
        c.gridy = 0;

        // label of element 'organizationIdOrSlug'
        c.gridx = 0;
        // One constraints object is shared by all cells, so weight, fill and anchor are reset
        // here; leaving weightx at 1 from the previous row would let the label column stretch.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        // empty space
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // element 'organizationIdOrSlug'
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;

        // label of element 'issueId'
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton issueIdLabel = new LabelButton("Issue Id:");
        panel.add(issueIdLabel, c);

        // empty space
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // element 'issueId'
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        issueId = new JTextField(30);
        panel.add(issueId, c);

        c.gridy++;

        // label of element 'body'
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        // empty space
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // element 'body'
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // A preferred size of 400 by 300 pixels gives the body editor room for multi-line JSON,
        // instead of the single-line height of the text fields.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;

        // label of element 'resultFormat'
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        // empty space
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // element 'resultFormat'
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The model is the shared MAPPERS array, so the list offered here is exactly the set
        // getResponseMapper can resolve; the renderer decides how each mapper is shown.
        resultFormat = new JComboBox<>(UpdateAnIssueNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.issueId(issueId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // The combo box is built from a non-empty array, so its first entry is selected by default
        // and the cast normally yields a mapper whose identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation comes before writing: an InvalidSettingsException here stops the save, so an
        // incomplete or schema-violating body is never stored from the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into nodeSettings first applies its key defaults, so a new node's widgets show
        // values such as the example body.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        issueId.setText(nodeSettings.issueId());
        body.getTextArea().setText(nodeSettings.body());
        // Selecting the resolved mapper works because the combo box holds the same MAPPERS
        // instances; a stored format that cannot be resolved throws from getResponseMapper
        // instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
