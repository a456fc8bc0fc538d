/*
 * Builds the configuration dialog for the blocked-contacts request as one Swing tab. Each optional
 * parameter takes a grid row with a clickable label, an enable checkbox and an input widget, and
 * updateComponents keeps each input's enabled state in step with its checkbox. Loading reads
 * NodeSettings into a private settings object and then copies it into the widgets. Saving copies
 * the widgets into that object, validates it and writes it out. The result-format row has no
 * checkbox, and its combo box lists the settings class's ResponseMapper instances directly.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacblockedcontacts;

import com.bratavan.nodes.brevo.v3.ArrayInput;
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetTransacBlockedContactsNodeDialog extends NodeDialogPane {
    
    /**
     * This private settings object is used only as a staging area inside the dialog: widgets are
     * copied into it before validation and saving, and it is filled from NodeSettings before the
     * widgets are populated.
     */
    private final GetTransacBlockedContactsNodeSettings nodeSettings = new GetTransacBlockedContactsNodeSettings();
    
    // startDate
    private JTextField startDate;
    /**
     * Each optional parameter has two fields: an input and a checkbox. The checkbox decides
     * whether the input is editable, and it is stored as that parameter's enabled flag.
     */
    private JCheckBox startDateEnabled;
    // endDate
    private JTextField endDate;
    private JCheckBox endDateEnabled;
    // limit
    private JSpinner limit;
    private JCheckBox limitEnabled;
    // offset
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    // senders
    private ArrayInput senders;
    private JCheckBox sendersEnabled;
    // sort
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    
    // resultFormat
    private JComboBox<ResponseMapper> resultFormat;
    
    GetTransacBlockedContactsNodeDialog() {
        // The whole form sits in a single tab named Options.
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
    
        // The grid has three columns: the label anchored east, the checkbox anchored west, and the
        // input, which takes all extra width.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // One constraints object is reused for every component. GridBagLayout copies the
        // constraints when a component is added, so changing them afterwards does not affect
        // components already placed.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        
        // startDate
        
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The label is a LabelButton, so clicking the text toggles the row's checkbox as well.
        LabelButton label0 = new LabelButton("Start Date:");
        panel.add(label0, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        startDateEnabled.addActionListener(e -> updateComponents());
        // Calling setSelected on a checkbox does not fire its ActionListener, so the label handler
        // must call updateComponents itself or the input would not follow the new state.
        label0.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);
        
        c.gridx++;
        // Only the input column gets weight 1, so widening the dialog stretches the inputs and
        // leaves the labels and checkboxes at their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);
        
        // endDate
        
        c.gridy++;
        // Each new row resets gridx, weight, fill and anchor, because the previous row's input
        // column left them at 2, 1, HORIZONTAL and WEST.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label1 = new LabelButton("End Date:");
        panel.add(label1, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> updateComponents());
        label1.addActionListener(e -> {
            endDateEnabled.setSelected(!endDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(endDateEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);
        
        // limit
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label2 = new LabelButton("Limit:");
        panel.add(label2, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's default, minimum and maximum come from the settings class, with a step of
        // 1. Because the model holds Integer values, saveSettingsTo can cast getValue to Integer.
        limit = new JSpinner(new SpinnerNumberModel(
        		GetTransacBlockedContactsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetTransacBlockedContactsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetTransacBlockedContactsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);
        
        // offset
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label3 = new LabelButton("Offset:");
        panel.add(label3, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(
        		GetTransacBlockedContactsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetTransacBlockedContactsNodeSettings.OFFSET_MINIMUM_VALUE,
                GetTransacBlockedContactsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);
        
        // senders
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label4 = new LabelButton("Senders:");
        panel.add(label4, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sendersEnabled = new JCheckBox();
        sendersEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            sendersEnabled.setSelected(!sendersEnabled.isSelected());
            updateComponents();
        });
        panel.add(sendersEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        senders = new ArrayInput();
        panel.add(senders, c);
        
        // sort
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label5 = new LabelButton("Sort:");
        panel.add(label5, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The sort choices are the fixed SORT_VALUES array, so the user cannot type a value
        // outside it.
        sort = new JComboBox<String>(GetTransacBlockedContactsNodeSettings.SORT_VALUES);
        panel.add(sort, c);
        
        // resultFormat
                
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the combo box lines up in the third column,
        // since the result format has no enabled flag and is always applied.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the MAPPERS instances themselves, shown by
        // ResponseMapper.ListCellRenderer. This lets loadSettingsFrom select the exact instance
        // that getResponseMapper returns.
        resultFormat = new JComboBox<>(GetTransacBlockedContactsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;

        return panel;
    }
    
    /**
     * Only the six optional inputs are toggled here; the result-format combo box always stays
     * editable.
     */
    private void updateComponents() {

        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        senders.setEnabled(sendersEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    /**
     * Widget values are copied even when their checkbox is off. validateSettings runs before
     * anything is written, so an empty result format raises InvalidSettingsException and the
     * settings object is left unwritten.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // startDate
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        // endDate
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        // limit
        nodeSettings.limit(((Integer) limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // offset
        nodeSettings.offset(((Integer) offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // senders
        nodeSettings.senders(senders.getValues());
        nodeSettings.sendersEnabled(sendersEnabled.isSelected());
        // sort
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        
        // resultFormat
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // The staging object is filled first, so keys missing from the stored settings take the
        // settings class's defaults before the widgets read them.
        nodeSettings.loadSettingsFrom(settings);

        // startDate
        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        // endDate
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        // limit
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        // offset
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // senders
        senders.setValues(nodeSettings.senders());
        sendersEnabled.setSelected(nodeSettings.sendersEnabled());
        // sort
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        
        // resultFormat
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // The setSelected calls above do not fire action listeners, so this call is what brings
        // each input's enabled state in line with the loaded flags.
        updateComponents();
    }
}
