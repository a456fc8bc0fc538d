/*
 * Edits the settings of the list-fetching node in a single Options tab. The tab has three optional
 * query parameters (limit, offset, sort), each shown as a row with a clickable label, an enable
 * checkbox and a value control, followed by a result format chooser. loadSettingsFrom fills a
 * GetListsNodeSettings object from stored settings and copies it into the controls. saveSettingsTo
 * copies the controls back, validates and writes them. updateComponents keeps each value control
 * enabled only while its checkbox is ticked, and runs after every toggle and at the end of each
 * load.
 */
package com.bratavan.nodes.brevo.v3.operation.getlists;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetListsNodeDialog extends NodeDialogPane {
    
    /**
     * One instance is reused for every load and save; it carries values between the controls and
     * the stored settings.
     */
    private final GetListsNodeSettings nodeSettings;
    
    /**
     * A value control keeps its content, and that content is saved, even while its checkbox is
     * off; only the checkbox decides whether the model sends the parameter.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private JComboBox<ResponseMapper> resultFormat;
    
    GetListsNodeDialog() {
        nodeSettings = new GetListsNodeSettings();
        
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is shared and mutated for every cell, so each row resets gridx,
        // weightx, fill and anchor before adding its label; otherwise the previous row's
        // horizontal fill and weight would carry over to the label.
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label text toggles the checkbox as well. setSelected does not fire the
        // checkbox's action listener, so updateComponents must be called here explicitly.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The limit spinner starts at 10 and is bounded to 0..50 in steps of 1, so the dialog
        // cannot produce a limit outside that range.
        limit = new JSpinner(new SpinnerNumberModel(
                GetListsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetListsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetListsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);
        
        c.gridy++;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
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
        // The offset bounds are null, which SpinnerNumberModel treats as no lower or upper limit;
        // only the default of 0 and the step of 1 apply.
        offset = new JSpinner(new SpinnerNumberModel(
                GetListsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetListsNodeSettings.OFFSET_MINIMUM_VALUE,
                GetListsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);
        
        c.gridy++;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are "asc" and "desc", and the selected string is sent verbatim as the sort
        // query parameter.
        sort = new JComboBox<>(GetListsNodeSettings.SORT_VALUES);
        panel.add(sort, c);
        
        c.gridy++;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the result format combo lines up with the
        // other value controls; the format has no enable switch because it is always required.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetListsNodeSettings.MAPPERS);
        // The combo's items are ResponseMapper objects drawn with ResponseMapper's renderer, while
        // the settings keep only each mapper's identifier string.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }

    /**
     * This runs after every checkbox or label click and at the end of loading, so the enabled
     * state of each value control always follows its checkbox.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner models were built with Integer values, so getValue returns Integer and the
        // casts hold.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Only the chosen mapper's identifier is stored; getResponseMapper later looks the object
        // up again by that string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validating before writing means that an empty result format raises
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // getResponseMapper returns the same instance held in MAPPERS, so setSelectedItem finds it
        // among the combo items; a stored format that matches no mapper makes this call throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // The enabled states must be refreshed here, because the setSelected calls above fire no
        // action listener.
        updateComponents();
    }
    
}
