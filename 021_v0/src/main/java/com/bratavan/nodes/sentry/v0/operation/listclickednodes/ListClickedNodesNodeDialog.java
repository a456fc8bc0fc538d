/*
 * Builds the "Options" tab where a user enters the organization, project and replay path values,
 * the optional cursor, environment, per-page and query parameters, and the result format. Each row
 * has a label, a middle cell and an input; optional rows put a check box in the middle cell that
 * turns the input on or off. Settings move between the widgets and the node's stored settings
 * through a private settings object: loading fills it and then the widgets, and saving copies the
 * widgets into it, validates, and writes it out.
 */
package com.bratavan.nodes.sentry.v0.operation.listclickednodes;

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

class ListClickedNodesNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings used only by this dialog; values reach the node model only
     * through the NodeSettings written in saveSettingsTo.
     */
    private final ListClickedNodesNodeSettings nodeSettings = new ListClickedNodesNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField replayId;

    private JTextField cursor;

    /**
     * Each optional parameter pairs its input with an ...Enabled check box, which controls whether
     * the input is editable and is saved as the flag that decides whether the parameter is used.
     */
    private JCheckBox cursorEnabled;

    private ArrayInput environment;

    private JCheckBox environmentEnabled;

    private JSpinner perPage;

    private JCheckBox perPageEnabled;

    private JTextField query;

    private JCheckBox queryEnabled;

    /**
     * Lists the mappers from ListClickedNodesNodeSettings.MAPPERS; only the selected mapper's
     * identifier is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListClickedNodesNodeDialog() {
        super();
        // The panel is built here, so every widget field is assigned before loadSettingsFrom or
        // saveSettingsTo can touch it.
        super.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Rows use three columns: label, then check box or blank, then input; gridy moves down one
        // after each row.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Required rows have no check box, so this empty label fills the middle cell and keeps
        // their inputs aligned with the optional rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight, so it takes all extra width when the dialog is
        // resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton replayIdLabel = new LabelButton("Replay Id:");
        panel.add(replayIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        replayId = new JTextField(30);
        panel.add(replayId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        // The label also toggles the box; setSelected does not fire the box's action listeners, so
        // the label's listener must call updateComponents itself.
        cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> updateComponents());
        environmentLabel.addActionListener(e -> {
            environmentEnabled.setSelected(!environmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(environmentEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        environment = new ArrayInput();
        panel.add(environment, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton perPageLabel = new LabelButton("Per Page:");
        panel.add(perPageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        perPageEnabled = new JCheckBox();
        perPageEnabled.addActionListener(e -> updateComponents());
        perPageLabel.addActionListener(e -> {
            perPageEnabled.setSelected(!perPageEnabled.isSelected());
            updateComponents();
        });
        panel.add(perPageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds and step come from the settings constants; the starting value shows only until
        // loadSettingsFrom sets the stored one.
        perPage = new JSpinner(new SpinnerNumberModel(
                ListClickedNodesNodeSettings.PER_PAGE_DEFAULT_VALUE,
                ListClickedNodesNodeSettings.PER_PAGE_MINIMUM_VALUE,
                ListClickedNodesNodeSettings.PER_PAGE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(perPage, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);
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
        resultFormat = new JComboBox<>(ListClickedNodesNodeSettings.MAPPERS);
        // The renderer controls how each mapper is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Enables each optional input only while its box is checked; a disabled input keeps its text,
     * and saveSettingsTo still saves that text along with the false flag.
     */
    private void updateComponents() {
        cursor.setEnabled(cursorEnabled.isSelected());
        environment.setEnabled(environmentEnabled.isSelected());
        perPage.setEnabled(perPageEnabled.isSelected());
        query.setEnabled(queryEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.replayId(replayId.getText());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        nodeSettings.environment(environment.getValues());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        // The cast relies on the spinner model holding Integer values; any other Number type would
        // throw ClassCastException.
        nodeSettings.perPage(((Integer) perPage.getValue()).intValue());
        nodeSettings.perPageEnabled(perPageEnabled.isSelected());
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Stored settings are read into the staging object first, then pushed into each widget.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        replayId.setText(nodeSettings.replayId());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        environment.setValues(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        perPage.setValue(nodeSettings.perPage());
        perPageEnabled.setSelected(nodeSettings.perPageEnabled());
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        // A non-editable JComboBox changes its selection only when an equal item is in its list;
        // otherwise the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Calling setSelected above fires no action events, so the enabled state of the optional
        // inputs must be brought in line here.
        updateComponents();
    }

}
