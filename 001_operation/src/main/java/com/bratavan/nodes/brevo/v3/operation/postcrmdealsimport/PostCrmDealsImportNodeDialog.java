/*
 * Builds the node's single "Options" tab and moves values between its widgets and the node's
 * settings object. The tab has three rows: a file picker, a mapping text field and a result format
 * combo. The file and mapping rows each have a checkbox that enables their input. Clicking a row's
 * label also toggles that row's checkbox. On load, the stored settings are read into nodeSettings,
 * copied into the widgets, and then the enabled states are synced. On save, the widget values go
 * into nodeSettings, are validated, and are then written out.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmdealsimport;

import com.bratavan.nodes.brevo.v3.FilePicker;
import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

class PostCrmDealsImportNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings, reused by every load and save, so the widgets never touch the
     * settings store directly.
     */
    private final PostCrmDealsImportNodeSettings nodeSettings = new PostCrmDealsImportNodeSettings();

    private FilePicker file;
    private JCheckBox fileEnabled;
    private JTextField mapping;
    private JCheckBox mappingEnabled;
    /**
     * Lists the entries of PostCrmDealsImportNodeSettings.MAPPERS. Only the selected mapper's
     * identifier is persisted, not the object itself.
     */
    private JComboBox<ResponseMapper> resultFormat;


    PostCrmDealsImportNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row puts a right-aligned label in column 0, a checkbox in column 1 and the input in
     * column 2. Only column 2 gets weightx 1 and horizontal fill, so extra dialog width goes to
     * the inputs. Each row ends by incrementing gridy, and the next row resets gridx to 0.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileLabel = new LabelButton("File:");
        panel.add(fileLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        fileEnabled = new JCheckBox();
        fileEnabled.addActionListener(e -> this.updateComponents());
        // Lets the label act as a larger click target for the checkbox. setSelected fires no
        // ActionEvent, so updateComponents must be called here explicitly, or the picker's enabled
        // state would lag behind the box.
        fileLabel.addActionListener(e -> {
            fileEnabled.setSelected(!fileEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(fileEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, constraints);
        constraints.gridy += 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton mappingLabel = new LabelButton("Mapping:");
        panel.add(mappingLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        mappingEnabled = new JCheckBox();
        mappingEnabled.addActionListener(e -> this.updateComponents());
        // Same label-toggles-checkbox wiring as the file row, with the explicit refresh for the
        // same reason.
        mappingLabel.addActionListener(e -> {
            mappingEnabled.setSelected(!mappingEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(mappingEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        mapping = new JTextField(30);
        panel.add(mapping, constraints);
        constraints.gridy += 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label takes the checkbox column, so the combo lands in column 2 and lines up
        // with the file picker and mapping field.
        panel.add(new JLabel(""), constraints);

        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(PostCrmDealsImportNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy += 1;

        return panel;
    }

    /**
     * Disabling only greys out the input. Its value is kept and still saved, and the model decides
     * whether to send it from the enabled flag alone.
     */
    private void updateComponents() {
        file.setEnabled(fileEnabled.isSelected());
        mapping.setEnabled(mappingEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.file(file.getFile());
        nodeSettings.fileEnabled(fileEnabled.isSelected());
        nodeSettings.mapping(mapping.getText());
        nodeSettings.mappingEnabled(mappingEnabled.isSelected());
        // Stores the identifier string. The model later resolves it back to a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty result format makes the dialog's apply fail
        // with InvalidSettingsException instead of persisting bad settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        file.setFile(nodeSettings.file());
        fileEnabled.setSelected(nodeSettings.fileEnabled());
        mapping.setText(nodeSettings.mapping());
        mappingEnabled.setSelected(nodeSettings.mappingEnabled());
        // The mapper is looked up by the stored identifier. An identifier with no matching entry
        // in MAPPERS throws NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action listeners, so the inputs'
        // enabled state would otherwise keep whatever it was before loading.
        this.updateComponents();
    }
}
