/*
 * Shows and edits the settings of the node that lists an organization's teams, using one "Options"
 * tab laid out as a grid of rows. Each row has a label, a middle column and an input. Four
 * optional request parameters have a checkbox in the middle column, and the checkbox both enables
 * the input and is stored as that parameter's enabled flag. Loading copies the shared nodeSettings
 * holder into the widgets and then refreshes which inputs are enabled. Saving runs the other way:
 * it copies the widgets into the holder, validates it and writes it out.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationspaginatedteams;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

/**
 * Node dialog for the "List an Organization's Paginated Teams" node.
 */
class ListAnOrganizationsPaginatedTeamsNodeDialog extends NodeDialogPane {

    /**
     * One holder is reused by every load and save, and all values pass through it. Load and save
     * copy every field in full, so no stale value from an earlier dialog session can survive.
     */
    private final ListAnOrganizationsPaginatedTeamsNodeSettings nodeSettings;

    /**
     * Widgets for the request values. The text field and the result format combo are always
     * editable. Each spinner, the filter field and the array input has a paired checkbox.
     */
    private JTextField organizationIdOrSlug;
    private JSpinner startIndex;
    private JCheckBox startIndexEnabled;
    private JSpinner count;
    private JCheckBox countEnabled;
    private JTextField filter;
    private JCheckBox filterEnabled;
    private ArrayInput excludedAttributes;
    private JCheckBox excludedAttributesEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new dialog pane.
     */
    ListAnOrganizationsPaginatedTeamsNodeDialog() {
        nodeSettings = new ListAnOrganizationsPaginatedTeamsNodeSettings();

        // The panel is built here so that every widget field exists before the framework first
        // calls loadSettingsFrom, which dereferences them all.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds each row by resetting gridx to 0 and increasing gridy afterwards. Column 0 holds an
     * east-aligned label with no weight. Column 1 holds a checkbox or an empty placeholder. Column
     * 2 gets weightx 1 and horizontal fill, so only the inputs take up extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column, which keeps this required field's input in
        // column 2 in line with the optional rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton startIndexLabel = new LabelButton("Start Index:");
        panel.add(startIndexLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startIndexEnabled = new JCheckBox();
        // Clicking either the checkbox or its label toggles the parameter. The label handler flips
        // the selection itself and then calls updateComponents directly, because setSelected does
        // not fire the checkbox's action listeners.
        startIndexEnabled.addActionListener((e) -> updateComponents());
        startIndexLabel.addActionListener((e) -> {
            startIndexEnabled.setSelected(!startIndexEnabled.isSelected());
            updateComponents();
        });
        panel.add(startIndexEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The bounds and the default come from the settings constants, and the step is 1.
        // saveSettingsTo casts the spinner value to Integer.
        startIndex = new JSpinner(new SpinnerNumberModel(ListAnOrganizationsPaginatedTeamsNodeSettings.START_INDEX_DEFAULT_VALUE, ListAnOrganizationsPaginatedTeamsNodeSettings.START_INDEX_MINIMUM_VALUE, ListAnOrganizationsPaginatedTeamsNodeSettings.START_INDEX_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(startIndex, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton countLabel = new LabelButton("Count:");
        panel.add(countLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        countEnabled = new JCheckBox();
        countEnabled.addActionListener((e) -> updateComponents());
        countLabel.addActionListener((e) -> {
            countEnabled.setSelected(!countEnabled.isSelected());
            updateComponents();
        });
        panel.add(countEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        count = new JSpinner(new SpinnerNumberModel(ListAnOrganizationsPaginatedTeamsNodeSettings.COUNT_DEFAULT_VALUE, ListAnOrganizationsPaginatedTeamsNodeSettings.COUNT_MINIMUM_VALUE, ListAnOrganizationsPaginatedTeamsNodeSettings.COUNT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(count, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton filterLabel = new LabelButton("Filter:");
        panel.add(filterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filterEnabled = new JCheckBox();
        filterEnabled.addActionListener((e) -> updateComponents());
        filterLabel.addActionListener((e) -> {
            filterEnabled.setSelected(!filterEnabled.isSelected());
            updateComponents();
        });
        panel.add(filterEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filter = new JTextField(30);
        panel.add(filter, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton excludedAttributesLabel = new LabelButton("Excluded Attributes:");
        panel.add(excludedAttributesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        excludedAttributesEnabled = new JCheckBox();
        excludedAttributesEnabled.addActionListener((e) -> updateComponents());
        excludedAttributesLabel.addActionListener((e) -> {
            excludedAttributesEnabled.setSelected(!excludedAttributesEnabled.isSelected());
            updateComponents();
        });
        panel.add(excludedAttributesEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        excludedAttributes = new ArrayInput();
        panel.add(excludedAttributes, c);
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
        // The choices are the settings' MAPPERS array, displayed through the mapper's own cell
        // renderer.
        resultFormat = new JComboBox<>(ListAnOrganizationsPaginatedTeamsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only enables or disables the inputs and never clears them. A disabled parameter keeps its
     * value, which is still saved next to a false flag and restored on the next load.
     */
    private void updateComponents() {
        startIndex.setEnabled(startIndexEnabled.isSelected());
        count.setEnabled(countEnabled.isSelected());
        filter.setEnabled(filterEnabled.isSelected());
        excludedAttributes.setEnabled(excludedAttributesEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // All widget values are copied first and validated afterwards. If validation throws
        // InvalidSettingsException, the dialog reports it and saveSettingsTo is never reached, so
        // the invalid values are not written.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.startIndex((Integer)startIndex.getValue());
        nodeSettings.startIndexEnabled(startIndexEnabled.isSelected());
        nodeSettings.count((Integer)count.getValue());
        nodeSettings.countEnabled(countEnabled.isSelected());
        nodeSettings.filter(filter.getText());
        nodeSettings.filterEnabled(filterEnabled.isSelected());
        nodeSettings.excludedAttributes(excludedAttributes.getValues());
        nodeSettings.excludedAttributesEnabled(excludedAttributesEnabled.isSelected());
        // Stores only the selected mapper's identifier. The cast and the call assume that an item
        // is selected.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The holder is filled from the framework settings first, and every widget is then set
        // from the holder's getters.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        startIndex.setValue(nodeSettings.startIndex());
        startIndexEnabled.setSelected(nodeSettings.startIndexEnabled());
        count.setValue(nodeSettings.count());
        countEnabled.setSelected(nodeSettings.countEnabled());
        filter.setText(nodeSettings.filter());
        filterEnabled.setSelected(nodeSettings.filterEnabled());
        excludedAttributes.setValues(nodeSettings.excludedAttributes());
        excludedAttributesEnabled.setSelected(nodeSettings.excludedAttributesEnabled());
        // Selects the mapper object that the settings resolve from the stored identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action listeners. Without this call,
        // the enabled state of each input would still reflect the previous dialog state.
        updateComponents();
    }

}
