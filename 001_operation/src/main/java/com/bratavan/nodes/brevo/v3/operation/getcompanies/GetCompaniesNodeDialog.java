/*
 * Builds the node's single "Options" tab, where each optional query parameter gets a row of a
 * clickable label, an enable checkbox and an input field, and the result format gets a row with no
 * checkbox. loadSettingsFrom reads stored settings into the shared nodeSettings object and copies
 * each value into its widget. It then calls updateComponents so that each input's enabled state
 * matches its checkbox. saveSettingsTo goes the other way: it copies every widget into
 * nodeSettings, validates, and only then writes. Both methods depend on the widgets that the
 * constructor has already built.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompanies;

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

class GetCompaniesNodeDialog extends NodeDialogPane {

    /**
     * Go-between for both directions, so it holds whatever was last loaded or saved; each load
     * overwrites it completely before any widget is touched.
     */
    private final GetCompaniesNodeSettings nodeSettings = new GetCompaniesNodeSettings();

    /**
     * Each input is paired with an "Enabled" checkbox, and the model adds a query parameter only
     * when its flag is true, so the checkbox decides whether the value is sent at all.
     */
    private JTextField filters;
    private JCheckBox filtersEnabled;
    private JSpinner linkedContactsIds;
    private JCheckBox linkedContactsIdsEnabled;
    private JTextField linkedDealsIds;
    private JCheckBox linkedDealsIdsEnabled;
    private JSpinner page;
    private JCheckBox pageEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private JTextField sortBy;
    private JCheckBox sortByEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
     * stored in the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Every widget field is assigned while the panel is built here, so updateComponents, load and
     * save can dereference them without null checks.
     */
    GetCompaniesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell, and its values carry over from cell to cell,
        // so each row resets gridx, weightx, fill and anchor explicitly.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Column 0 holds the right-aligned label, column 1 the checkbox and column 2 the input,
        // which takes all spare width through weightx 1.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton filtersLabel = new LabelButton("Filters:");
        panel.add(filtersLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filtersEnabled = new JCheckBox();
        // Clicking the checkbox fires an ActionEvent, which refreshes the enabled state straight
        // away.
        filtersEnabled.addActionListener(e -> updateComponents());
        // The label acts as a larger click target. JCheckBox.setSelected does not fire
        // ActionEvents, so updateComponents has to be called by hand here or the input would keep
        // its old enabled state.
        filtersLabel.addActionListener(e -> {
            filtersEnabled.setSelected(!filtersEnabled.isSelected());
            updateComponents();
        });
        panel.add(filtersEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filters = new JTextField(30);
        panel.add(filters, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton linkedContactsIdsLabel = new LabelButton("Linked Contacts Ids:");
        panel.add(linkedContactsIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        linkedContactsIdsEnabled = new JCheckBox();
        linkedContactsIdsEnabled.addActionListener(e -> updateComponents());
        linkedContactsIdsLabel.addActionListener(e -> {
            linkedContactsIdsEnabled.setSelected(!linkedContactsIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(linkedContactsIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds and starting value come from the settings constants with a step of 1, so the
        // arrows cannot move the value outside min..max.
        linkedContactsIds = new JSpinner(
                new SpinnerNumberModel(GetCompaniesNodeSettings.LINKED_CONTACTS_IDS_DEFAULT_VALUE,
                        GetCompaniesNodeSettings.LINKED_CONTACTS_IDS_MINIMUM_VALUE,
                        GetCompaniesNodeSettings.LINKED_CONTACTS_IDS_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(linkedContactsIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton linkedDealsIdsLabel = new LabelButton("Linked Deals Ids:");
        panel.add(linkedDealsIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        linkedDealsIdsEnabled = new JCheckBox();
        linkedDealsIdsEnabled.addActionListener(e -> updateComponents());
        linkedDealsIdsLabel.addActionListener(e -> {
            linkedDealsIdsEnabled.setSelected(!linkedDealsIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(linkedDealsIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free text that is sent unchanged as the query value, with no numeric bounds, unlike the
        // contacts spinner above.
        linkedDealsIds = new JTextField(30);
        panel.add(linkedDealsIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageEnabled = new JCheckBox();
        pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {
            pageEnabled.setSelected(!pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        page = new JSpinner(
                new SpinnerNumberModel(GetCompaniesNodeSettings.PAGE_DEFAULT_VALUE,
                        GetCompaniesNodeSettings.PAGE_MINIMUM_VALUE, GetCompaniesNodeSettings.PAGE_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(page, c);

        c.gridy++;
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
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        limit = new JSpinner(
                new SpinnerNumberModel(GetCompaniesNodeSettings.LIMIT_DEFAULT_VALUE,
                        GetCompaniesNodeSettings.LIMIT_MINIMUM_VALUE, GetCompaniesNodeSettings.LIMIT_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(limit, c);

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
        // The choices are fixed to SORT_VALUES; the combo is not editable, so no other string can
        // be picked.
        sort = new JComboBox<>(GetCompaniesNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortByLabel = new LabelButton("Sort By:");
        panel.add(sortByLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortByEnabled = new JCheckBox();
        sortByEnabled.addActionListener(e -> updateComponents());
        sortByLabel.addActionListener(e -> {
            sortByEnabled.setSelected(!sortByEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortByEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sortBy = new JTextField(30);
        panel.add(sortBy, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This row has no checkbox: an empty label fills column 1 so the combo still lines up in
        // column 2, and updateComponents never disables it.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetCompaniesNodeSettings.MAPPERS);
        // The default renderer would show each mapper's toString, so the mapper supplies its own
        // renderer for the list text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Switches each input on or off to match its checkbox. Disabled inputs keep their contents and
     * are still saved by saveSettingsTo, so turning a parameter off and on again does not lose the
     * typed value.
     */
    private void updateComponents() {
        filters.setEnabled(filtersEnabled.isSelected());
        linkedContactsIds.setEnabled(linkedContactsIdsEnabled.isSelected());
        linkedDealsIds.setEnabled(linkedDealsIdsEnabled.isSelected());
        page.setEnabled(pageEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        sortBy.setEnabled(sortByEnabled.isSelected());
    }

    /**
     * The order is copy, validate, write. If validateSettings throws, the exception propagates
     * before anything reaches settings, so the dialog cannot store an invalid configuration.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.filters(filters.getText());
        nodeSettings.filtersEnabled(filtersEnabled.isSelected());
        // The spinner models are built from integer bounds, so getValue yields an Integer and this
        // cast matches.
        nodeSettings.linkedContactsIds((Integer) linkedContactsIds.getValue());
        nodeSettings.linkedContactsIdsEnabled(linkedContactsIdsEnabled.isSelected());
        nodeSettings.linkedDealsIds(linkedDealsIds.getText());
        nodeSettings.linkedDealsIdsEnabled(linkedDealsIdsEnabled.isSelected());
        nodeSettings.page((Integer) page.getValue());
        nodeSettings.pageEnabled(pageEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.sortBy(sortBy.getText());
        nodeSettings.sortByEnabled(sortByEnabled.isSelected());
        // Stores the identifier string rather than the mapper; loadSettingsFrom turns it back into
        // a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Fills nodeSettings first so the getters below return the stored values rather than the
        // ones from the previous dialog session.
        nodeSettings.loadSettingsFrom(settings);
        filters.setText(nodeSettings.filters());
        filtersEnabled.setSelected(nodeSettings.filtersEnabled());
        linkedContactsIds.setValue(nodeSettings.linkedContactsIds());
        linkedContactsIdsEnabled.setSelected(nodeSettings.linkedContactsIdsEnabled());
        linkedDealsIds.setText(nodeSettings.linkedDealsIds());
        linkedDealsIdsEnabled.setSelected(nodeSettings.linkedDealsIdsEnabled());
        page.setValue(nodeSettings.page());
        pageEnabled.setSelected(nodeSettings.pageEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        // Because the combo is not editable, a stored value that is not in SORT_VALUES leaves the
        // current selection unchanged instead of adding a new entry.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        sortBy.setText(nodeSettings.sortBy());
        sortByEnabled.setSelected(nodeSettings.sortByEnabled());
        // The selection changes only if the returned mapper equals one of the MAPPERS entries;
        // otherwise the previous choice stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed at the end because setSelected above fires no ActionEvents, so without this the
        // enabled state would reflect the previous session.
        updateComponents();
    }
}
