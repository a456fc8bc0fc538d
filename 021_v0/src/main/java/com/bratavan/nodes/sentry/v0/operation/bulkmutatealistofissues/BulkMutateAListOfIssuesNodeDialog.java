/*
 * Builds the node's configuration dialog: a single Options tab laid out as a grid of rows, each
 * with a label, an optional toggle column and an editor. loadSettingsFrom reads stored settings
 * into the shared nodeSettings object and copies them into the widgets. saveSettingsTo does the
 * reverse, then validates and writes. Id and Status are optional inputs gated by checkboxes, and
 * clicking either label also flips its checkbox. updateComponents keeps each gated editor's
 * enabled state in step with its checkbox and runs after every load and toggle.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkmutatealistofissues;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class BulkMutateAListOfIssuesNodeDialog extends NodeDialogPane {

    /**
     * Working copy that carries values between the widgets and the framework's settings store; it
     * is separate from the node model's own settings object.
     */
    private final BulkMutateAListOfIssuesNodeSettings nodeSettings = new BulkMutateAListOfIssuesNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JSpinner id;

    /**
     * When unchecked, the node model leaves the id query parameter off the request, though the
     * spinner value is still saved.
     */
    private JCheckBox idEnabled;

    private JTextField status;

    /**
     * Gates the status query parameter the same way idEnabled gates id.
     */
    private JCheckBox statusEnabled;

    /**
     * Wraps a JSON editor; its text is reached through getTextArea when loading and saving.
     */
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    BulkMutateAListOfIssuesNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every row, so each row starts by resetting the
        // gridx, weightx, fill and anchor values left over from the previous row.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column, so this row's editor stays in the third
        // column like the editors of the gated rows.
        panel.add(new JLabel(""), c); // spacer
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // spacer
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        idEnabled = new JCheckBox();
        idEnabled.addActionListener(e -> updateComponents());
        // JCheckBox.setSelected fires no action event, so the label handler calls updateComponents
        // itself after flipping the box.
        idLabel.addActionListener(e -> {
            idEnabled.setSelected(!idEnabled.isSelected());
            updateComponents();
        });
        panel.add(idEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded. It starts at 0, steps by 1 and
        // holds Integer values.
        id = new JSpinner(new SpinnerNumberModel(BulkMutateAListOfIssuesNodeSettings.ID_DEFAULT_VALUE,
                BulkMutateAListOfIssuesNodeSettings.ID_MINIMUM_VALUE,
                BulkMutateAListOfIssuesNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var statusLabel = new LabelButton("Status:");
        panel.add(statusLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statusEnabled = new JCheckBox();
        statusEnabled.addActionListener(e -> updateComponents());
        statusLabel.addActionListener(e -> {
            statusEnabled.setSelected(!statusEnabled.isSelected());
            updateComponents();
        });
        panel.add(statusEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        status = new JTextField(30);
        panel.add(status, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Body:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // spacer
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Gives the body editor JSON highlighting and foldable blocks.
        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // Fill is horizontal only, so this preferred size is what gives the editor its 300-pixel
        // height.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // spacer
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices appear in MAPPERS order, so the table mapper is listed first and the body-only
        // mapper second.
        resultFormat = new JComboBox<>(BulkMutateAListOfIssuesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only the editors are disabled. Their values are still saved, and the checkboxes alone decide
     * whether the model sends them.
     */
    private void updateComponents() {
        id.setEnabled(idEnabled.isSelected());
        status.setEnabled(statusEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.id((Integer)id.getValue());
        nodeSettings.idEnabled(idEnabled.isSelected());
        nodeSettings.status(status.getText());
        nodeSettings.statusEnabled(statusEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        // Stores only the mapper's identifier; getResponseMapper in the settings class maps it
        // back to an entry of MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing means that a missing organization, project, body or result
        // format, or a body that fails the schema, throws and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Absent keys fall back to the settings class defaults before the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        id.setValue(nodeSettings.id());
        idEnabled.setSelected(nodeSettings.idEnabled());
        status.setText(nodeSettings.status());
        statusEnabled.setSelected(nodeSettings.statusEnabled());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an instance from the same MAPPERS array the combo was built
        // from, so the matching entry becomes selected. It throws if the stored identifier matches
        // none.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Setting the checkboxes in code fires no action events, so the enabled states are synced
        // here.
        updateComponents();
    }

}
