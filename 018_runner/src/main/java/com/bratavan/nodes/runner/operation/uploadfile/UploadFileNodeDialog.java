/*
 * Builds the Options tab of a KNIME node dialog for choosing a file, an optional project and a
 * result format, and copies those values between the widgets and an UploadFileNodeSettings object.
 * A checkbox beside the project field, also toggled by clicking the Project label, decides whether
 * that field is enabled, and updateComponents applies this after every toggle and after each load.
 * loadSettingsFrom fills the settings object and then the widgets; saveSettingsTo reads the
 * widgets back into it, validates it and then serialises it.
 */
package com.bratavan.nodes.runner.operation.uploadfile;

import com.bratavan.nodes.runner.FilePicker;
import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class UploadFileNodeDialog extends NodeDialogPane {

    /**
     * Shared by load and save: loading fills it before the widgets read it, saving writes into it
     * before validation.
     */
    private final UploadFileNodeSettings nodeSettings = new UploadFileNodeSettings();

    private FilePicker file;

    private JTextField project;

    private JCheckBox projectEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    UploadFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileLabel = new LabelButton("File:");
        panel.add(fileLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Column 1 stays empty here but holds the checkbox in the project row, so the placeholder
        // keeps every input in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The checkbox's action listener re-applies the enabled state as soon as the user clicks
        // the box.
        projectEnabled = new JCheckBox();
        projectEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox as well; setSelected fires no action event, so
        // updateComponents must be called here or the text field's enabled state would lag behind
        // the box.
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        project = new JTextField(30);
        panel.add(project, c);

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
        resultFormat = new JComboBox<>(UploadFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Only editability follows the checkbox; any text in the field is kept while it is
        // disabled.
        project.setEnabled(projectEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.file(file.getFile());
        // Both the project text and its flag are saved, so text typed before unticking the box is
        // still stored.
        nodeSettings.project(project.getText());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        // Only the selected mapper's identifier is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before writing, so a thrown InvalidSettingsException leaves the target
        // settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        file.setFile(nodeSettings.file());
        project.setText(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        // A non-editable JComboBox ignores a mapper not equal to an entry of MAPPERS and keeps its
        // previous selection.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after the checkbox is set: setSelected does not fire its listener, so without
        // this call the project field would keep the enabled state it had before the load.
        updateComponents();
    }
}
