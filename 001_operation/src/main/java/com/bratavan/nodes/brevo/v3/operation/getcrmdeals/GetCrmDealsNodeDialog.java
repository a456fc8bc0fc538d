/*
 * Builds the settings dialog for the deals query node: an options panel with one row for each
 * optional query parameter and one row for the result format. Each optional parameter row has a
 * clickable label, a checkbox that switches the parameter on or off, and an input field that is
 * enabled only while its checkbox is ticked. Loading copies values from saved settings through a
 * GetCrmDealsNodeSettings instance into the components. Saving copies component values back into
 * that instance, validates them and writes them out. updateComponents keeps the enabled state of
 * the fields in line with the checkboxes and must run after any change to a checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmdeals;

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

class GetCrmDealsNodeDialog extends NodeDialogPane {
    
    /**
     * Serves as an intermediate buffer between the Swing components and the saved settings in both
     * directions.
     */
    private final GetCrmDealsNodeSettings nodeSettings;

	/**
	 * Each value component below is paired with an "Enabled" checkbox; a value is kept even while
	 * its checkbox is off, and only the field's editability changes.
	 */
	private JTextField filtersAttributesDealName;
	private JCheckBox filtersAttributesDealNameEnabled;
	private JTextField filtersLinkedCompaniesIds;
	private JCheckBox filtersLinkedCompaniesIdsEnabled;
	private JTextField filtersLinkedContactsIds;
	private JCheckBox filtersLinkedContactsIdsEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<String> sort;
	private JCheckBox sortEnabled;
	/**
	 * Holds mapper objects rather than identifiers; only the identifier is written to the
	 * settings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    GetCrmDealsNodeDialog() {
    	nodeSettings = new GetCrmDealsNodeSettings();
        // The panel is built once here, so all component fields are set before loadSettingsFrom
        // can run.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every row, so each row resets gridx, weightx, fill
        // and anchor that the previous row changed.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Clicking the label toggles the row's checkbox, so the label acts as a larger click
        // target.
        final LabelButton filtersAttributesDealNameLabel = new LabelButton("Filters[attributes.deal Name]:");
        panel.add(filtersAttributesDealNameLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filtersAttributesDealNameEnabled = new JCheckBox();
        filtersAttributesDealNameEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire action events, so the label's listener calls updateComponents
        // itself after flipping the box.
        filtersAttributesDealNameLabel.addActionListener(e -> {
        	filtersAttributesDealNameEnabled.setSelected(!filtersAttributesDealNameEnabled.isSelected());
        	updateComponents();
        });
        panel.add(filtersAttributesDealNameEnabled, c);
        c.gridx++;
        // Only the third column grows with the dialog width, so labels and checkboxes keep their
        // natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns sets the preferred width only; the HORIZONTAL fill still lets it stretch.
        filtersAttributesDealName = new JTextField(30);
        panel.add(filtersAttributesDealName, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton filtersLinkedCompaniesIdsLabel = new LabelButton("Filters[linked Companies Ids]:");
        panel.add(filtersLinkedCompaniesIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filtersLinkedCompaniesIdsEnabled = new JCheckBox();
        filtersLinkedCompaniesIdsEnabled.addActionListener(e -> updateComponents());
        filtersLinkedCompaniesIdsLabel.addActionListener(e -> {
        	filtersLinkedCompaniesIdsEnabled.setSelected(!filtersLinkedCompaniesIdsEnabled.isSelected());
        	updateComponents();
        });
        panel.add(filtersLinkedCompaniesIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filtersLinkedCompaniesIds = new JTextField(30);
        panel.add(filtersLinkedCompaniesIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton filtersLinkedContactsIdsLabel = new LabelButton("Filters[linked Contacts Ids]:");
        panel.add(filtersLinkedContactsIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filtersLinkedContactsIdsEnabled = new JCheckBox();
        filtersLinkedContactsIdsEnabled.addActionListener(e -> updateComponents());
        filtersLinkedContactsIdsLabel.addActionListener(e -> {
        	filtersLinkedContactsIdsEnabled.setSelected(!filtersLinkedContactsIdsEnabled.isSelected());
        	updateComponents();
        });
        panel.add(filtersLinkedContactsIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filtersLinkedContactsIds = new JTextField(30);
        panel.add(filtersLinkedContactsIds, c);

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
        // The spinner's start value, bounds and step of 1 come from the settings constants, so the
        // dialog cannot produce an offset outside the range the settings define.
        offset = new JSpinner(new SpinnerNumberModel(
                GetCrmDealsNodeSettings.OFFSET_DEFAULT_VALUE, GetCrmDealsNodeSettings.OFFSET_MINIMUM_VALUE, GetCrmDealsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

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
        // Same pattern as offset, bounded by the limit constants from the settings.
        limit = new JSpinner(new SpinnerNumberModel(
                GetCrmDealsNodeSettings.LIMIT_DEFAULT_VALUE, GetCrmDealsNodeSettings.LIMIT_MINIMUM_VALUE, GetCrmDealsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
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
        // The choices are fixed to the SORT_VALUES array, so only listed sort values can be saved.
        sort = new JComboBox<String>(GetCrmDealsNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result format is not optional, so this row has no checkbox and no toggle listener on
        // its label.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the combo box lines up with the other input
        // fields.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<ResponseMapper>(GetCrmDealsNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper appears in the list, since the items are
        // mapper objects.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }
    
    /**
     * Leaves the result format combo box untouched, so it stays enabled at all times.
     */
    private void updateComponents() {
        
    	filtersAttributesDealName.setEnabled(filtersAttributesDealNameEnabled.isSelected());
    	filtersLinkedCompaniesIds.setEnabled(filtersLinkedCompaniesIdsEnabled.isSelected());
    	filtersLinkedContactsIds.setEnabled(filtersLinkedContactsIdsEnabled.isSelected());
    	offset.setEnabled(offsetEnabled.isSelected());
    	limit.setEnabled(limitEnabled.isSelected());
    	sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Values are copied even when their checkbox is off, so a disabled field keeps its text
        // for later use.
        nodeSettings.filtersAttributesDealName(filtersAttributesDealName.getText());
        nodeSettings.filtersAttributesDealNameEnabled(filtersAttributesDealNameEnabled.isSelected());
        nodeSettings.filtersLinkedCompaniesIds(filtersLinkedCompaniesIds.getText());
        nodeSettings.filtersLinkedCompaniesIdsEnabled(filtersLinkedCompaniesIdsEnabled.isSelected());
        nodeSettings.filtersLinkedContactsIds(filtersLinkedContactsIds.getText());
        nodeSettings.filtersLinkedContactsIdsEnabled(filtersLinkedContactsIdsEnabled.isSelected());
        // The spinner model was built with Integer values, so the cast matches what getValue
        // returns.
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // The combo box always has a selection because it is filled from the non-empty MAPPERS
        // array.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an invalid value throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // The settings object is loaded first because the components are filled from its getters.
        nodeSettings.loadSettingsFrom(settings);

        filtersAttributesDealName.setText(nodeSettings.filtersAttributesDealName());
        filtersAttributesDealNameEnabled.setSelected(nodeSettings.filtersAttributesDealNameEnabled());
        filtersLinkedCompaniesIds.setText(nodeSettings.filtersLinkedCompaniesIds());
        filtersLinkedCompaniesIdsEnabled.setSelected(nodeSettings.filtersLinkedCompaniesIdsEnabled());
        filtersLinkedContactsIds.setText(nodeSettings.filtersLinkedContactsIds());
        filtersLinkedContactsIdsEnabled.setSelected(nodeSettings.filtersLinkedContactsIdsEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // getResponseMapper returns an element of the same MAPPERS array the combo box was filled
        // with, so the selection matches; an unknown identifier makes it throw instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // Needed because setSelected above fires no action events, so the fields' enabled states
        // would not follow the loaded checkboxes.
        updateComponents();
    }
}
