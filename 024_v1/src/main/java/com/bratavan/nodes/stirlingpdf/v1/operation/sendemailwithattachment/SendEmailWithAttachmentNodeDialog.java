/*
 * Builds the Swing options tab for an email-sending node and copies values between its widgets and
 * a SendEmailWithAttachmentNodeSettings instance. The panel is a three-column GridBagLayout grid
 * with one row per setting: label, optional enable checkbox, then input field. Subject and body
 * each have a checkbox that enables their text field, and clicking the label toggles that checkbox
 * too. saveSettingsTo fills the settings object from the widgets, validates it and writes it.
 * loadSettingsFrom goes the other way and ends by syncing the enabled states.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sendemailwithattachment;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog of the node.
 */
class SendEmailWithAttachmentNodeDialog extends NodeDialogPane {
    // settings
    private final SendEmailWithAttachmentNodeSettings nodeSettings = new SendEmailWithAttachmentNodeSettings();

    // components representing the settings
    private FilePicker fileInput;
    /**
     * The recipient field has no enable checkbox in its row.
     */
    private JTextField to;
    private JTextField subject;
    private JCheckBox subjectEnabled;
    private JTextField body;
    private JCheckBox bodyEnabled;
    /**
     * The combo holds the ResponseMapper objects themselves. A choice is saved as the mapper's
     * identifier and restored by looking that identifier up again.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The tab is built in the constructor, so every component field is set before either settings
     * method runs.
     */
    SendEmailWithAttachmentNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor, because values left from the previous cell carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // - file input -
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This empty label fills the middle column, where the subject and body rows put their
        // checkbox, so the three columns stay aligned.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column gets horizontal weight, so it takes all extra width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(fileInput, c);

        // -- to --
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton toLabel = new LabelButton("To:");
        panel.add(toLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        to = new JTextField(30);
        panel.add(to, c);

        // -- subject --
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton subjectLabel = new LabelButton("Subject:");
        panel.add(subjectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        subjectEnabled = new JCheckBox();
        subjectEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's action
        // listener, so updateComponents must be called here as well.
        subjectLabel.addActionListener(e -> {
            subjectEnabled.setSelected(!subjectEnabled.isSelected());
            updateComponents();
        });
        panel.add(subjectEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        subject = new JTextField(30);
        panel.add(subject, c);

        // -- body --
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener(e -> updateComponents());
        bodyLabel.addActionListener(e -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, c);

        // -- result Format --
        c.gridy++;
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
        resultFormat = new JComboBox<>(SendEmailWithAttachmentNodeSettings.MAPPERS);
        // The items are mapper objects rather than strings, so this renderer decides how each one
        // is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Disabling a field only greys it out. Its text is still saved, and the model decides from the
     * checkbox flags whether to send it.
     */
    private void updateComponents() {
        subject.setEnabled(subjectEnabled.isSelected());
        body.setEnabled(bodyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values go into nodeSettings first because validateSettings checks that object,
        // not the widgets. An InvalidSettingsException stops the save before anything is written.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.to(to.getText());
        nodeSettings.subject(subject.getText());
        nodeSettings.subjectEnabled(subjectEnabled.isSelected());
        nodeSettings.body(body.getText());
        nodeSettings.bodyEnabled(bodyEnabled.isSelected());
        // The selected item is cast back to ResponseMapper and stored as its identifier string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        to.setText(nodeSettings.to());
        subject.setText(nodeSettings.subject());
        subjectEnabled.setSelected(nodeSettings.subjectEnabled());
        body.setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        // The combo is set to the mapper found by identifier. getResponseMapper throws if the
        // stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This runs last so the text fields' enabled state matches the loaded checkboxes, since
        // setSelected fires no action event.
        updateComponents();
    }
}
