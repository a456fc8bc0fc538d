/*
 * Builds the node's settings dialog: one form row for each request parameter (identifier, start
 * date, end date, sort, status, limit, offset), plus a result format choice. Each optional row
 * pairs a checkbox with its input, and updateComponents enables the input only while its box is
 * ticked. A private settings object sits between the widgets and the stored settings.
 * loadSettingsFrom fills it from storage and copies its values into the widgets; saveSettingsTo
 * copies widget values back into it, validates it, and only then writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.getscheduledemailbyid;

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

class GetScheduledEmailByIdNodeDialog extends NodeDialogPane {

    /**
     * Go-between for load and save, reused on every call, so it holds whatever the last load or
     * save put into it.
     */
    private final GetScheduledEmailByIdNodeSettings nodeSettings = new GetScheduledEmailByIdNodeSettings();
    
    // Define dialog components
     private JTextField identifier;
     private JTextField startDate;
     private JCheckBox startDateEnabled;
     private JTextField endDate;
     private JCheckBox endDateEnabled;
     private JComboBox<String> sort;
     private JCheckBox sortEnabled;
     private JComboBox<String> status;
     private JCheckBox statusEnabled;
     private JSpinner limit;
     private JCheckBox limitEnabled;
     private JSpinner offset;
     private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Constructor, defining and initializing dialog components.
     */
    GetScheduledEmailByIdNodeDialog() {
        
        // All widgets sit on this single tab, and the fields above are set as a side effect of
        // building it.
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Creates the panel with options.
     * 
     * @return  panel with options
     */
    private Component createOptionsPanel() {
        // Three-column grid: column 0 holds the label, column 1 the enable checkbox, and column 2
        // the input, which alone gets horizontal weight and so takes up any extra width.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        GridBagConstraints c = new GridBagConstraints();
          // The same constraints object is mutated and reused for every cell, so each row resets
          // gridx, weightx, fill and anchor before adding its first cell.
          c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelIdentifier = new LabelButton("Identifier:");
        panel.add(labelIdentifier, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The identifier has no enable checkbox; an empty label fills column 1 so the text field
        // still lines up in column 2 with the other inputs.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        identifier = new JTextField(30);
        panel.add(identifier, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelStartDate = new LabelButton("Start Date:");
        panel.add(labelStartDate, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        // Ticking the box directly must also refresh the enabled state, because the checkbox
        // itself has no link to its field.
        startDateEnabled.addActionListener(e -> updateComponents());
        // When the label fires an action, the checkbox is flipped in code. setSelected does not
        // fire the checkbox's own ActionListener, so updateComponents is called explicitly here.
        labelStartDate.addActionListener(e -> { startDateEnabled.setSelected(!startDateEnabled.isSelected()); updateComponents(); }); 
        panel.add(startDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelEndDate = new LabelButton("End Date:");
        panel.add(labelEndDate, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> updateComponents());
        labelEndDate.addActionListener(e -> { endDateEnabled.setSelected(!endDateEnabled.isSelected()); updateComponents(); }); 
        panel.add(endDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelSort = new LabelButton("Sort:");
        panel.add(labelSort, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        labelSort.addActionListener(e -> { sortEnabled.setSelected(!sortEnabled.isSelected()); updateComponents(); }); 
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the settings class, so saveSettingsTo's String cast only ever sees
        // one of these values.
        sort = new JComboBox<>(GetScheduledEmailByIdNodeSettings.SORT_VALUES);
        panel.add(sort, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelStatus = new LabelButton("Status:");
        panel.add(labelStatus, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statusEnabled = new JCheckBox();
        statusEnabled.addActionListener(e -> updateComponents());
        labelStatus.addActionListener(e -> { statusEnabled.setSelected(!statusEnabled.isSelected()); updateComponents(); }); 
        panel.add(statusEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        status = new JComboBox<>(GetScheduledEmailByIdNodeSettings.STATUS_VALUES);
        panel.add(status, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelLimit = new LabelButton("Limit:");
        panel.add(labelLimit, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        labelLimit.addActionListener(e -> { limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents(); }); 
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Step size 1, with default, lower and upper bounds taken from the settings constants, so
        // the spinner cannot hold a value outside that range.
        limit = new JSpinner(new SpinnerNumberModel( GetScheduledEmailByIdNodeSettings.LIMIT_DEFAULT_VALUE, GetScheduledEmailByIdNodeSettings.LIMIT_MINIMUM_VALUE, GetScheduledEmailByIdNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton labelOffset = new LabelButton("Offset:");
        panel.add(labelOffset, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        labelOffset.addActionListener(e -> { offsetEnabled.setSelected(!offsetEnabled.isSelected()); updateComponents(); }); 
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel( GetScheduledEmailByIdNodeSettings.OFFSET_DEFAULT_VALUE, GetScheduledEmailByIdNodeSettings.OFFSET_MINIMUM_VALUE, GetScheduledEmailByIdNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);
        
        // add result format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Like the identifier, the result format is always in effect; the blank label keeps the
        // combo box in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetScheduledEmailByIdNodeSettings.MAPPERS);
        // The custom renderer decides how each ResponseMapper entry is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // Nothing is added after this increment, so it does not change the layout.
        c.gridy++;
        
        return panel;
    }
    
    /**
     * Updates component states.
     */
    private void updateComponents() {
        
         // Only the inputs are toggled. The identifier and result format are never disabled, and a
         // disabled input keeps its value, which saveSettingsTo still stores alongside the false
         // flag.
         startDate.setEnabled(startDateEnabled.isSelected());
         endDate.setEnabled(endDateEnabled.isSelected());
         sort.setEnabled(sortEnabled.isSelected());
         status.setEnabled(statusEnabled.isSelected());
         limit.setEnabled(limitEnabled.isSelected());
         offset.setEnabled(offsetEnabled.isSelected());
    }
    
    
     /**
      * Save order matters: every widget value is copied first, then the whole set is validated,
      * and only then written.
      */
     protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    
        nodeSettings.identifier(identifier.getText());
         nodeSettings.startDate(startDate.getText());
         nodeSettings.startDateEnabled(startDateEnabled.isSelected());
         nodeSettings.endDate(endDate.getText());
         nodeSettings.endDateEnabled(endDateEnabled.isSelected());
         nodeSettings.sort((String) sort.getSelectedItem());
         nodeSettings.sortEnabled(sortEnabled.isSelected());
         nodeSettings.status((String) status.getSelectedItem());
         nodeSettings.statusEnabled(statusEnabled.isSelected());
         // The spinner model is built with Integer steps, so getValue is cast to int here.
         nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
         nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // Only the mapper's identifier string is stored; loadSettingsFrom turns it back into a
        // mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    
        // If validation throws, the method exits before saveSettingsTo, so the stored settings
        // stay unchanged.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        
        // The shared settings object must be refreshed first, because every widget below reads
        // from it.
        nodeSettings.loadSettingsFrom(settings);
        
        identifier.setText(nodeSettings.identifier());
        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        // For a non-editable JComboBox, setSelectedItem ignores a value that is not in the list,
        // so an unknown stored sort leaves the current selection as it was.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        status.setSelectedItem(nodeSettings.status());
        statusEnabled.setSelected(nodeSettings.statusEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
    
        // Selection works by equals against the MAPPERS entries, so the mapper returned must match
        // one of them for the combo box to change.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // setSelected above fires no ActionListener, so without this call the inputs would keep
        // their old enabled states.
        updateComponents();
    }
}
