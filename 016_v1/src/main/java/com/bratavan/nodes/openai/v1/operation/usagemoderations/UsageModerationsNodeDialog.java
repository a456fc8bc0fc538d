/*
 * Builds the single "Options" tab of a KNIME node dialog for a usage-moderations request and moves
 * values between its widgets and a UsageModerationsNodeSettings object. Each optional parameter
 * gets a row with a label, a checkbox and an input. Clicking either the checkbox or the label
 * flips the flag, and updateComponents then enables or disables the matching input. Start time and
 * result format have no checkbox and stay editable. On load, the framework settings go into
 * nodeSettings, then into the widgets, and updateComponents runs last. On save, the widget values
 * go into nodeSettings, are validated, and only then are written out.
 */
package com.bratavan.nodes.openai.v1.operation.usagemoderations;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
 * Package-private; each row is three grid columns: a clickable label, an enable checkbox (or an
 * empty placeholder) and the input that takes the spare width.
 */
class UsageModerationsNodeDialog extends NodeDialogPane {

    /**
     * A scratch copy of the settings, refilled on every save and load. Widgets never read from it
     * directly, only through those two methods.
     */
    private final UsageModerationsNodeSettings nodeSettings = new UsageModerationsNodeSettings();

    private JSpinner startTime;

    private JSpinner endTime;
    private JCheckBox endTimeEnabled;

    private JComboBox<String> bucketWidth;
    private JCheckBox bucketWidthEnabled;

    private ArrayInput projectIds;
    private JCheckBox projectIdsEnabled;

    private ArrayInput userIds;
    private JCheckBox userIdsEnabled;

    private ArrayInput apiKeyIds;
    private JCheckBox apiKeyIdsEnabled;

    private ArrayInput models;
    private JCheckBox modelsEnabled;

    private ArrayInput groupBy;
    private JCheckBox groupByEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JTextField page;
    private JCheckBox pageEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The whole form is built eagerly here, so every widget field is non-null before the framework
     * calls loadSettingsFrom or saveSettingsTo.
     */
    UsageModerationsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every add, which works because GridBagLayout copies
        // the constraints when a component is added. Because values carry over, each row resets
        // gridx, weightx, fill and anchor before use.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var startTimeLabel = new LabelButton("Start Time:");
        panel.add(startTimeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column, since start time has no enable flag and the
        // spinner must still land in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight, so extra dialog width goes to the inputs and the
        // labels stay at their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner is limited to the settings' minimum and maximum in steps of 1. The int casts
        // in saveSettingsTo expect this model to hold Integer values.
        startTime = new JSpinner(new SpinnerNumberModel(UsageModerationsNodeSettings.START_TIME_DEFAULT_VALUE,
            UsageModerationsNodeSettings.START_TIME_MINIMUM_VALUE, UsageModerationsNodeSettings.START_TIME_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(startTime, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var endTimeLabel = new LabelButton("End Time:");
        panel.add(endTimeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endTimeEnabled = new JCheckBox();
        // Clicking the checkbox fires its action listener, which re-syncs every input's enabled
        // state.
        endTimeEnabled.addActionListener(e -> updateComponents());
        // The label toggles the checkbox in code, and setSelected does not fire the checkbox's
        // action listeners. That is why updateComponents is called directly here too; without that
        // call the input would keep its old enabled state.
        endTimeLabel.addActionListener(e -> {endTimeEnabled.setSelected(!endTimeEnabled.isSelected());updateComponents();});
        panel.add(endTimeEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        endTime = new JSpinner(new SpinnerNumberModel(UsageModerationsNodeSettings.END_TIME_DEFAULT_VALUE,
            UsageModerationsNodeSettings.END_TIME_MINIMUM_VALUE, UsageModerationsNodeSettings.END_TIME_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(endTime, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bucketWidthLabel = new LabelButton("Bucket Width:");
        panel.add(bucketWidthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bucketWidthEnabled = new JCheckBox();
        bucketWidthEnabled.addActionListener(e -> updateComponents());
        bucketWidthLabel.addActionListener(e -> {bucketWidthEnabled.setSelected(!bucketWidthEnabled.isSelected());updateComponents();});
        panel.add(bucketWidthEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come only from BUCKET_WIDTH_VALUES; the box is not editable, so no free text
        // can be entered.
        bucketWidth = new JComboBox<>(UsageModerationsNodeSettings.BUCKET_WIDTH_VALUES);
        panel.add(bucketWidth, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var projectIdsLabel = new LabelButton("Project Ids:");
        panel.add(projectIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectIdsEnabled = new JCheckBox();
        projectIdsEnabled.addActionListener(e -> updateComponents());
        projectIdsLabel.addActionListener(e -> {projectIdsEnabled.setSelected(!projectIdsEnabled.isSelected());updateComponents();});
        panel.add(projectIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The identifier lists have no fixed choices, unlike groupBy below, which is given
        // GROUP_BY_VALUES.
        projectIds = new ArrayInput();
        panel.add(projectIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var userIdsLabel = new LabelButton("User Ids:");
        panel.add(userIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        userIdsEnabled = new JCheckBox();
        userIdsEnabled.addActionListener(e -> updateComponents());
        userIdsLabel.addActionListener(e -> {userIdsEnabled.setSelected(!userIdsEnabled.isSelected());updateComponents();});
        panel.add(userIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        userIds = new ArrayInput();
        panel.add(userIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var apiKeyIdsLabel = new LabelButton("Api Key Ids:");
        panel.add(apiKeyIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        apiKeyIdsEnabled = new JCheckBox();
        apiKeyIdsEnabled.addActionListener(e -> updateComponents());
        apiKeyIdsLabel.addActionListener(e -> {apiKeyIdsEnabled.setSelected(!apiKeyIdsEnabled.isSelected());updateComponents();});
        panel.add(apiKeyIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        apiKeyIds = new ArrayInput();
        panel.add(apiKeyIds, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var modelsLabel = new LabelButton("Models:");
        panel.add(modelsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        modelsEnabled = new JCheckBox();
        modelsEnabled.addActionListener(e -> updateComponents());
        modelsLabel.addActionListener(e -> {modelsEnabled.setSelected(!modelsEnabled.isSelected());updateComponents();});
        panel.add(modelsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        models = new ArrayInput();
        panel.add(models, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var groupByLabel = new LabelButton("Group By:");
        panel.add(groupByLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        groupByEnabled = new JCheckBox();
        groupByEnabled.addActionListener(e -> updateComponents());
        groupByLabel.addActionListener(e -> {groupByEnabled.setSelected(!groupByEnabled.isSelected());updateComponents();});
        panel.add(groupByEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This input is built from the settings' GROUP_BY_VALUES, unlike the other ArrayInput
        // rows, which take no arguments.
        groupBy = new ArrayInput(UsageModerationsNodeSettings.GROUP_BY_VALUES);
        panel.add(groupBy, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {limitEnabled.setSelected(!limitEnabled.isSelected());updateComponents();});
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same bounds pattern as start time, with the settings' LIMIT bounds and a step of 1.
        limit = new JSpinner(new SpinnerNumberModel(UsageModerationsNodeSettings.LIMIT_DEFAULT_VALUE,
            UsageModerationsNodeSettings.LIMIT_MINIMUM_VALUE, UsageModerationsNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageEnabled = new JCheckBox();
        pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {pageEnabled.setSelected(!pageEnabled.isSelected());updateComponents();});
        panel.add(pageEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Page is free text with no format check in this dialog; 30 columns only sets the
        // preferred width, because fill stretches it anyway.
        page = new JTextField(30);
        panel.add(page, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // A placeholder keeps the combo box in the input column, since result format is always in
        // effect.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(UsageModerationsNodeSettings.MAPPERS);
        // The custom renderer decides how each ResponseMapper appears in the list, so the items
        // need no toString of their own.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes here; a disabled input keeps its value, and that value is
     * still saved along with its false flag. Start time and result format are left out because
     * they are always active.
     */
    private void updateComponents() {
        endTime.setEnabled(endTimeEnabled.isSelected());
        bucketWidth.setEnabled(bucketWidthEnabled.isSelected());
        projectIds.setEnabled(projectIdsEnabled.isSelected());
        userIds.setEnabled(userIdsEnabled.isSelected());
        apiKeyIds.setEnabled(apiKeyIdsEnabled.isSelected());
        models.setEnabled(modelsEnabled.isSelected());
        groupBy.setEnabled(groupByEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        page.setEnabled(pageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.startTime((int) startTime.getValue());
        nodeSettings.endTime((int) endTime.getValue());
        nodeSettings.endTimeEnabled(endTimeEnabled.isSelected());
        // The cast holds because the combo box is filled only with the String entries of
        // BUCKET_WIDTH_VALUES.
        nodeSettings.bucketWidth((String) bucketWidth.getSelectedItem());
        nodeSettings.bucketWidthEnabled(bucketWidthEnabled.isSelected());
        // Each list goes in as the array returned by getValues, and its enable flag goes in
        // separately on the next line.
        nodeSettings.projectIds(projectIds.getValues());
        nodeSettings.projectIdsEnabled(projectIdsEnabled.isSelected());
        nodeSettings.userIds(userIds.getValues());
        nodeSettings.userIdsEnabled(userIdsEnabled.isSelected());
        nodeSettings.apiKeyIds(apiKeyIds.getValues());
        nodeSettings.apiKeyIdsEnabled(apiKeyIdsEnabled.isSelected());
        nodeSettings.models(models.getValues());
        nodeSettings.modelsEnabled(modelsEnabled.isSelected());
        nodeSettings.groupBy(groupBy.getValues());
        nodeSettings.groupByEnabled(groupByEnabled.isSelected());
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.page(page.getText());
        nodeSettings.pageEnabled(pageEnabled.isSelected());
        // Only the mapper's identifier is stored, not the object. On load, getResponseMapper turns
        // it back into one of the MAPPERS entries for the combo box.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so if it throws InvalidSettingsException the
        // framework settings stay as they were and the dialog reports the error.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The incoming settings go into nodeSettings first; every widget below then reads from
        // that object, not from the raw settings.
        nodeSettings.loadSettingsFrom(settings);

        startTime.setValue(nodeSettings.startTime());
        endTime.setValue(nodeSettings.endTime());
        endTimeEnabled.setSelected(nodeSettings.endTimeEnabled());
        // The box is not editable, so a stored value that is not in BUCKET_WIDTH_VALUES leaves the
        // current selection unchanged.
        bucketWidth.setSelectedItem(nodeSettings.bucketWidth());
        bucketWidthEnabled.setSelected(nodeSettings.bucketWidthEnabled());
        projectIds.setValues(nodeSettings.projectIds());
        projectIdsEnabled.setSelected(nodeSettings.projectIdsEnabled());
        userIds.setValues(nodeSettings.userIds());
        userIdsEnabled.setSelected(nodeSettings.userIdsEnabled());
        apiKeyIds.setValues(nodeSettings.apiKeyIds());
        apiKeyIdsEnabled.setSelected(nodeSettings.apiKeyIdsEnabled());
        models.setValues(nodeSettings.models());
        modelsEnabled.setSelected(nodeSettings.modelsEnabled());
        groupBy.setValues(nodeSettings.groupBy());
        groupByEnabled.setSelected(nodeSettings.groupByEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        page.setText(nodeSettings.page());
        pageEnabled.setSelected(nodeSettings.pageEnabled());
        // This works only if getResponseMapper returns an object the combo box treats as equal to
        // one of the MAPPERS entries; otherwise the selection stays where it was.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected above fires no action listeners, so without this call the inputs would keep
        // the enabled state they had before the load.
        updateComponents();
    }

}
