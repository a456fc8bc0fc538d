/*
 * Builds a Swing dialog for the list query with four optional parameters: two text fields and two
 * integer spinners, each with a checkbox that enables it. It also offers a response-type choice
 * and a result-format choice. updateComponents keeps the widgets consistent: each field is
 * editable only while its checkbox is ticked, and the result-format list shows only mappers that
 * support the selected response type. Loading fills the settings holder, copies its values into
 * the widgets and then runs updateComponents. Saving copies the widget values back, validates them
 * and writes them out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerslist;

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

class CaseMarkersListNodeDialog extends NodeDialogPane {

    /**
     * Settings holder that saveSettingsTo fills from the widgets and loadSettingsFrom copies into
     * them.
     */
    private final CaseMarkersListNodeSettings nodeSettings = new CaseMarkersListNodeSettings();
    /**
     * Each parameter pairs a value widget with an enable checkbox; on save both the value and the
     * flag are stored, whether or not the box is ticked.
     */
    private JTextField belongsTo;
    private JCheckBox belongsToEnabled;
    private JTextField label;
    private JCheckBox labelEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    /**
     * The selected response type decides which result formats updateComponents offers.
     */
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    CaseMarkersListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses the same three columns: a clickable label, an enable checkbox (or an empty
     * cell), and a value field with weightx 1 that takes the extra width.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var belongsToButton = new LabelButton("Belongs To:");
        panel.add(belongsToButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        belongsToEnabled = new JCheckBox();
        // Ticking the box reruns updateComponents, so the text field's enabled state follows it at
        // once.
        belongsToEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox as well. setSelected fires no action event, so
        // updateComponents has to be called directly here.
        belongsToButton.addActionListener(e -> {
            belongsToEnabled.setSelected(!belongsToEnabled.isSelected());
            updateComponents();
        });
        panel.add(belongsToEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        belongsTo = new JTextField(30);
        panel.add(belongsTo, c);
        // Starts the next row: gridx goes back to 0, and weight, fill and anchor go back to the
        // label-cell values.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var labelButton = new LabelButton("Label:");
        panel.add(labelButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        labelEnabled = new JCheckBox();
        labelEnabled.addActionListener(e -> updateComponents());
        // Same label-toggles-checkbox wiring as the first row, so clicking either one updates the
        // field's enabled state.
        labelButton.addActionListener(e -> {
            labelEnabled.setSelected(!labelEnabled.isSelected());
            updateComponents();
        });
        panel.add(labelEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        label = new JTextField(30);
        panel.add(label, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var limitButton = new LabelButton("Limit:");
        panel.add(limitButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitButton.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Default, bounds and step of 1 come from the settings class, so the spinner accepts only
        // the range the settings define.
        limit = new JSpinner(new SpinnerNumberModel(CaseMarkersListNodeSettings.LIMIT_DEFAULT_VALUE,
                CaseMarkersListNodeSettings.LIMIT_MINIMUM_VALUE,
                CaseMarkersListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var offsetButton = new LabelButton("Offset:");
        panel.add(offsetButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetButton.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built the same way as the limit spinner, from the offset default and bounds.
        offset = new JSpinner(new SpinnerNumberModel(CaseMarkersListNodeSettings.OFFSET_DEFAULT_VALUE,
                CaseMarkersListNodeSettings.OFFSET_MINIMUM_VALUE,
                CaseMarkersListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // A plain JLabel rather than a LabelButton, because this row has no checkbox to toggle.
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<String>(CaseMarkersListNodeSettings.RESPONSE_TYPE_VALUES);
        // Changing the response type rebuilds the result-format list right away.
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
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Starts with every mapper; updateComponents later narrows the list to those matching the
        // response type.
        resultFormat = new JComboBox<>(CaseMarkersListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Runs after any checkbox or response-type change and after loading, so enabled states and
     * offered formats always reflect the current widgets.
     */
    private void updateComponents() {
        belongsTo.setEnabled(belongsToEnabled.isSelected());
        label.setEnabled(labelEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        // The current choice is kept so it can be selected again once the list is rebuilt.
        Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        // Rebuilds the list from MAPPERS in their order, keeping only mappers whose
        // supportsResponseType accepts the chosen type.
        for (ResponseMapper mapper : CaseMarkersListNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        // If the previous mapper is no longer listed, a non-editable JComboBox ignores this call
        // and keeps the first mapper added during the rebuild.
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.belongsTo(belongsTo.getText());
        nodeSettings.belongsToEnabled(belongsToEnabled.isSelected());
        nodeSettings.label(label.getText());
        nodeSettings.labelEnabled(labelEnabled.isSelected());
        // The casts unbox safely because both spinner models hold Integer values.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Only the identifier is stored; the mapper is found again later by getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // If validation throws, nothing is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The holder is filled before the widgets, because every line below reads from it.
        nodeSettings.loadSettingsFrom(settings);
        belongsTo.setText(nodeSettings.belongsTo());
        belongsToEnabled.setSelected(nodeSettings.belongsToEnabled());
        label.setText(nodeSettings.label());
        labelEnabled.setSelected(nodeSettings.labelEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so field enabled states match the loaded flags and the formats are filtered by
        // the loaded response type. The loaded mapper stays selected if it supports that type.
        updateComponents();
    }
}
