/*
 * Builds the options tab for the handle-data node and copies values between its widgets and a
 * settings object. The panel is a three-row grid: a label in the first column, a checkbox or blank
 * placeholder in the second and a stretching input in the third. The JSON checkbox controls
 * whether the JSON text field is editable. Saving validates before it writes, and loading fills
 * the widgets from stored settings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.handledata;

import com.bratavan.nodes.stirlingpdf.v1.ArrayInput;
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

class HandleDataNodeDialog extends NodeDialogPane {

    private final HandleDataNodeSettings nodeSettings = new HandleDataNodeSettings();

    private ArrayInput fileInput;

    private JTextField json;

    private JCheckBox jsonEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    HandleDataNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before placing its label. A skipped reset would carry the previous cell's
        // horizontal fill into the label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps the second column occupied, so every input lines up in the third
        // column.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = ArrayInput.filePickers();
        panel.add(this.fileInput, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton jsonLabel = new LabelButton("Json:");
        panel.add(jsonLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.jsonEnabled = new JCheckBox();
        this.jsonEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox by hand and then calls updateComponents.
        // setSelected does not fire an ActionEvent, so the checkbox listener would not run on its
        // own.
        jsonLabel.addActionListener(e -> {
            this.jsonEnabled.setSelected(!this.jsonEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.jsonEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.json = new JTextField(30);
        panel.add(this.json, c);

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
        // The combo holds the very MAPPERS instances, so the mapper returned by getResponseMapper
        // can be selected directly on load.
        this.resultFormat = new JComboBox<>(HandleDataNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * This only disables editing: the text is kept and is still saved when the box is unticked.
     */
    private void updateComponents() {
        this.json.setEnabled(this.jsonEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.fileInput(this.fileInput.getValues());
        this.nodeSettings.json(this.json.getText());
        this.nodeSettings.jsonEnabled(this.jsonEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
        // Validation runs after the widget values are copied and before anything is written, so an
        // empty file list or result format throws and nothing is stored.
        nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.fileInput.setValues(this.nodeSettings.fileInput());
        this.json.setText(this.nodeSettings.json());
        this.jsonEnabled.setSelected(this.nodeSettings.jsonEnabled());
        // updateComponents runs last because setSelected above does not trigger the checkbox
        // listener.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
