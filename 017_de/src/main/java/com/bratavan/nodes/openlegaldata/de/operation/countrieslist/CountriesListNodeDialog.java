/*
 * Builds the Swing options dialog for the countries list request and copies values between its
 * widgets and a CountriesListNodeSettings instance. createOptionsPanel lays out one grid row per
 * setting. Each optional query parameter gets a label button and a checkbox that together switch
 * its input on or off. updateComponents keeps enablement and the offered result formats in line
 * with the checkboxes and the chosen response type. loadSettingsFrom fills the widgets from stored
 * settings, and saveSettingsTo reads them back, validates them and writes them.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countrieslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CountriesListNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused on every load and save; while the dialog is open the widgets, not this
     * object, hold the values being edited.
     */
    private final CountriesListNodeSettings nodeSettings = new CountriesListNodeSettings();
    private JTextField code;
    private JCheckBox codeEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    CountriesListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding cells; otherwise values left from the previous row would carry
        // into the next.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton codeLabel = new LabelButton("Code:");
        panel.add(codeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        codeEnabled = new JCheckBox();
        codeEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox; setSelected fires no action event, so
        // updateComponents must be called explicitly here.
        codeLabel.addActionListener(e -> {
            codeEnabled.setSelected(!codeEnabled.isSelected());
            updateComponents();
        });
        panel.add(codeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        code = new JTextField(30);
        panel.add(code, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Steps by 1 between the bounds from the settings; a null minimum or maximum leaves that
        // side unbounded in SpinnerNumberModel.
        limit = new JSpinner(new SpinnerNumberModel(CountriesListNodeSettings.LIMIT_DEFAULT_VALUE,
                CountriesListNodeSettings.LIMIT_MINIMUM_VALUE, CountriesListNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(CountriesListNodeSettings.OFFSET_DEFAULT_VALUE,
                CountriesListNodeSettings.OFFSET_MINIMUM_VALUE, CountriesListNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        // An empty label fills the checkbox column so the combo box lines up with the fields
        // above; the response type is always sent and has no enable switch.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CountriesListNodeSettings.RESPONSE_TYPE_VALUES);
        // Changing the response type re-filters the result formats through updateComponents.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder keeps the combo box in the third column like the rows above.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CountriesListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        code.setEnabled(codeEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        // only offer result formats that can handle the selected response type
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (final ResponseMapper mapper : CountriesListNodeSettings.MAPPERS) {
            // Each mapper is asked whether it can handle the response type string currently
            // selected.
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        // After removeAllItems, the first mapper added back becomes the selection, so this
        // restores the earlier choice only if it survived the filter; otherwise the first
        // supported mapper stays selected.
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.code(code.getText());
        nodeSettings.codeEnabled(codeEnabled.isSelected());
        nodeSettings.limit(((Integer) limit.getValue()));
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset(((Integer) offset.getValue()));
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Only the mapper's identifier is stored; the model resolves it back to a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings object is filled first, and the widgets are then set from its getters.
        nodeSettings.loadSettingsFrom(settings);
        code.setText(nodeSettings.code());
        codeEnabled.setSelected(nodeSettings.codeEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Checkbox setSelected fires no action event, so this call is what syncs field enablement
        // and re-filters result formats for the loaded response type, keeping the loaded mapper if
        // it is supported.
        updateComponents();
    }
}
