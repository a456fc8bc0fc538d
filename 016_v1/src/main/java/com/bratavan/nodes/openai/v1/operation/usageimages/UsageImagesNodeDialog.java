/*
 * Builds the settings dialog for the image usage request as one Options tab. The tab is a
 * three-column grid of label, enable checkbox and input field, with one row per query parameter.
 * Each optional row pairs a checkbox with an input, and both the checkbox and its label call
 * updateComponents, which greys out the input whenever its box is unchecked. loadSettingsFrom
 * copies stored settings into the widgets and then re-syncs enablement. saveSettingsTo copies
 * widget state back into the dialog's UsageImagesNodeSettings instance, validates it and writes it
 * out. Start time and result format have no checkbox, and the model always applies them.
 */
package com.bratavan.nodes.openai.v1.operation.usageimages;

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
 * Dialog-side counterpart of UsageImagesNodeModel. Both read and write the same settings through
 * their own UsageImagesNodeSettings instance, so a new parameter has to be added here, in the
 * settings class and in the model's execute.
 */
@SuppressWarnings("serial")
class UsageImagesNodeDialog extends NodeDialogPane {

    // SETTINGS
    private final UsageImagesNodeSettings nodeSettings = new UsageImagesNodeSettings();

    // COMPONENTS
    private JSpinner startTime;
    private JSpinner endTime;
    /**
     * Each Enabled checkbox gates the input declared just before it. An unchecked box disables the
     * input here and keeps the parameter out of the request, yet the input's value is still saved.
     */
    private JCheckBox endTimeEnabled;
    private JComboBox<String> bucketWidth;
    private JCheckBox bucketWidthEnabled;
    private ArrayInput sources;
    private JCheckBox sourcesEnabled;
    private ArrayInput sizes;
    private JCheckBox sizesEnabled;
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
    /**
     * Holds ResponseMapper objects rather than identifiers. On save only the chosen mapper's
     * identifier is stored, and on load the mapper returned by the settings is reselected.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Builds all widgets once with their model defaults; the stored values are put into them later
     * by loadSettingsFrom.
     */
    UsageImagesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * The single constraints object c is reused for every cell. Each row therefore resets gridx,
     * weightx, fill and anchor before adding its label, and the c.gridy++ at the end of a row
     * moves on to the next row.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // START TIME
        c.gridx = 0;
        // Column 0 keeps labels at their preferred size and anchors them right, so they line up
        // against the checkbox column.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton startTimeLabel = new LabelButton("Start Time:");
        panel.add(startTimeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Start time has no enable checkbox, so this empty label fills column 1 and the spinner
        // still lands in column 2 with the other inputs.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets horizontal weight, so it absorbs all extra width when the
        // dialog is resized.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // saveSettingsTo casts the spinner value to Integer, which requires the START_TIME
        // constants to be Integer values.
        this.startTime = new JSpinner(new SpinnerNumberModel(UsageImagesNodeSettings.START_TIME_DEFAULT_VALUE, UsageImagesNodeSettings.START_TIME_MINIMUM_VALUE, UsageImagesNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.startTime, c);
        c.gridy++;

        // END TIME
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton endTimeLabel = new LabelButton("End Time:");
        panel.add(endTimeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.endTimeEnabled = new JCheckBox();
        // Clicking the checkbox toggles it by itself, so this listener only has to re-sync
        // enablement.
        this.endTimeEnabled.addActionListener(e -> updateComponents());
        // The label is a second click target. Its action flips the checkbox by hand and then
        // re-syncs, because setSelected does not fire the checkbox's action listeners.
        endTimeLabel.addActionListener(e -> {
            this.endTimeEnabled.setSelected(!this.endTimeEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.endTimeEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.endTime = new JSpinner(new SpinnerNumberModel(UsageImagesNodeSettings.END_TIME_DEFAULT_VALUE, UsageImagesNodeSettings.END_TIME_MINIMUM_VALUE, UsageImagesNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.endTime, c);
        c.gridy++;

        // BUCKET WIDTH
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bucketWidthLabel = new LabelButton("Bucket Width:");
        panel.add(bucketWidthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.bucketWidthEnabled = new JCheckBox();
        this.bucketWidthEnabled.addActionListener(e -> updateComponents());
        bucketWidthLabel.addActionListener(e -> {
            this.bucketWidthEnabled.setSelected(!this.bucketWidthEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.bucketWidthEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The offered choices are exactly BUCKET_WIDTH_VALUES, and saveSettingsTo reads the
        // selection back as a String.
        this.bucketWidth = new JComboBox<>(UsageImagesNodeSettings.BUCKET_WIDTH_VALUES);
        panel.add(this.bucketWidth, c);
        c.gridy++;

        // SOURCES
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sourcesLabel = new LabelButton("Sources:");
        panel.add(sourcesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sourcesEnabled = new JCheckBox();
        this.sourcesEnabled.addActionListener(e -> updateComponents());
        sourcesLabel.addActionListener(e -> {
            this.sourcesEnabled.setSelected(!this.sourcesEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sourcesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built from SOURCES_VALUES, like sizes and group by; the project, user, API key and model
        // inputs use the no-argument ArrayInput instead.
        this.sources = new ArrayInput(UsageImagesNodeSettings.SOURCES_VALUES);
        panel.add(this.sources, c);
        c.gridy++;

        // SIZES
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sizesLabel = new LabelButton("Sizes:");
        panel.add(sizesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sizesEnabled = new JCheckBox();
        this.sizesEnabled.addActionListener(e -> updateComponents());
        sizesLabel.addActionListener(e -> {
            this.sizesEnabled.setSelected(!this.sizesEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sizesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.sizes = new ArrayInput(UsageImagesNodeSettings.SIZES_VALUES);
        panel.add(this.sizes, c);
        c.gridy++;

        // PROJECT IDS
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectIdsLabel = new LabelButton("Project Ids:");
        panel.add(projectIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.projectIdsEnabled = new JCheckBox();
        this.projectIdsEnabled.addActionListener(e -> updateComponents());
        projectIdsLabel.addActionListener(e -> {
            this.projectIdsEnabled.setSelected(!this.projectIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.projectIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.projectIds = new ArrayInput();
        panel.add(this.projectIds, c);
        c.gridy++;

        // USER IDS
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton userIdsLabel = new LabelButton("User Ids:");
        panel.add(userIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.userIdsEnabled = new JCheckBox();
        this.userIdsEnabled.addActionListener(e -> updateComponents());
        userIdsLabel.addActionListener(e -> {
            this.userIdsEnabled.setSelected(!this.userIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.userIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.userIds = new ArrayInput();
        panel.add(this.userIds, c);
        c.gridy++;

        // API KEY IDS
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton apiKeyIdsLabel = new LabelButton("Api Key Ids:");
        panel.add(apiKeyIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.apiKeyIdsEnabled = new JCheckBox();
        this.apiKeyIdsEnabled.addActionListener(e -> updateComponents());
        apiKeyIdsLabel.addActionListener(e -> {
            this.apiKeyIdsEnabled.setSelected(!this.apiKeyIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.apiKeyIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.apiKeyIds = new ArrayInput();
        panel.add(this.apiKeyIds, c);
        c.gridy++;

        // MODELS
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton modelsLabel = new LabelButton("Models:");
        panel.add(modelsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.modelsEnabled = new JCheckBox();
        this.modelsEnabled.addActionListener(e -> updateComponents());
        modelsLabel.addActionListener(e -> {
            this.modelsEnabled.setSelected(!this.modelsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.modelsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.models = new ArrayInput();
        panel.add(this.models, c);
        c.gridy++;

        // GROUP BY
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton groupByLabel = new LabelButton("Group By:");
        panel.add(groupByLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.groupByEnabled = new JCheckBox();
        this.groupByEnabled.addActionListener(e -> updateComponents());
        groupByLabel.addActionListener(e -> {
            this.groupByEnabled.setSelected(!this.groupByEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.groupByEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.groupBy = new ArrayInput(UsageImagesNodeSettings.GROUP_BY_VALUES);
        panel.add(this.groupBy, c);
        c.gridy++;

        // LIMIT
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.limitEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The limit bounds come from the settings class; the value is cast to Integer on save, as
        // for start and end time.
        this.limit = new JSpinner(new SpinnerNumberModel(UsageImagesNodeSettings.LIMIT_DEFAULT_VALUE, UsageImagesNodeSettings.LIMIT_MINIMUM_VALUE, UsageImagesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.limit, c);
        c.gridy++;

        // PAGE
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.pageEnabled = new JCheckBox();
        this.pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {
            this.pageEnabled.setSelected(!this.pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.pageEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns only set the preferred width; the horizontal fill still stretches the
        // field with the dialog.
        this.page = new JTextField(30);
        panel.add(this.page, c);
        c.gridy++;

        // RESULT FORMAT
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Like start time, result format has no checkbox, so its label needs no listener and is
        // not kept in a variable.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(UsageImagesNodeSettings.MAPPERS);
        // The items are mapper objects rather than strings, so this renderer decides how each one
        // is displayed.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Sets each optional input's enabled state from its checkbox. It runs after every toggle and
     * at the end of loadSettingsFrom, so the shown enablement always matches the flags. Start time
     * and result format are not touched and stay enabled.
     */
    private void updateComponents() {
        this.endTime.setEnabled(this.endTimeEnabled.isSelected());
        this.bucketWidth.setEnabled(this.bucketWidthEnabled.isSelected());
        this.sources.setEnabled(this.sourcesEnabled.isSelected());
        this.sizes.setEnabled(this.sizesEnabled.isSelected());
        this.projectIds.setEnabled(this.projectIdsEnabled.isSelected());
        this.userIds.setEnabled(this.userIdsEnabled.isSelected());
        this.apiKeyIds.setEnabled(this.apiKeyIdsEnabled.isSelected());
        this.models.setEnabled(this.modelsEnabled.isSelected());
        this.groupBy.setEnabled(this.groupByEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.page.setEnabled(this.pageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values of disabled inputs are saved too. Unchecking a box and checking it again later
        // therefore restores the earlier value, and the model checks the matching Enabled flag
        // before sending each value.
        this.nodeSettings.startTime(((Integer) this.startTime.getValue()).intValue());
        this.nodeSettings.endTime(((Integer) this.endTime.getValue()).intValue());
        this.nodeSettings.endTimeEnabled(this.endTimeEnabled.isSelected());
        this.nodeSettings.bucketWidth((String) this.bucketWidth.getSelectedItem());
        this.nodeSettings.bucketWidthEnabled(this.bucketWidthEnabled.isSelected());
        this.nodeSettings.sources(this.sources.getValues());
        this.nodeSettings.sourcesEnabled(this.sourcesEnabled.isSelected());
        this.nodeSettings.sizes(this.sizes.getValues());
        this.nodeSettings.sizesEnabled(this.sizesEnabled.isSelected());
        this.nodeSettings.projectIds(this.projectIds.getValues());
        this.nodeSettings.projectIdsEnabled(this.projectIdsEnabled.isSelected());
        this.nodeSettings.userIds(this.userIds.getValues());
        this.nodeSettings.userIdsEnabled(this.userIdsEnabled.isSelected());
        this.nodeSettings.apiKeyIds(this.apiKeyIds.getValues());
        this.nodeSettings.apiKeyIdsEnabled(this.apiKeyIdsEnabled.isSelected());
        this.nodeSettings.models(this.models.getValues());
        this.nodeSettings.modelsEnabled(this.modelsEnabled.isSelected());
        this.nodeSettings.groupBy(this.groupBy.getValues());
        this.nodeSettings.groupByEnabled(this.groupByEnabled.isSelected());
        this.nodeSettings.limit(((Integer) this.limit.getValue()).intValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        this.nodeSettings.page(this.page.getText());
        this.nodeSettings.pageEnabled(this.pageEnabled.isSelected());
        // A mapper must be selected here, because its identifier, not the object itself, is what
        // gets stored.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException is raised
        // with the passed settings still untouched.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException  {
        // Fills nodeSettings first and then copies each value into its widget. Every call below
        // mirrors a setter call in saveSettingsTo.
        this.nodeSettings.loadSettingsFrom(settings);
        this.startTime.setValue(this.nodeSettings.startTime());
        this.endTime.setValue(this.nodeSettings.endTime());
        this.endTimeEnabled.setSelected(this.nodeSettings.endTimeEnabled());
        // For this non-editable combo box, the selection changes only when the stored string
        // equals one of BUCKET_WIDTH_VALUES.
        this.bucketWidth.setSelectedItem(this.nodeSettings.bucketWidth());
        this.bucketWidthEnabled.setSelected(this.nodeSettings.bucketWidthEnabled());
        this.sources.setValues(this.nodeSettings.sources());
        this.sourcesEnabled.setSelected(this.nodeSettings.sourcesEnabled());
        this.sizes.setValues(this.nodeSettings.sizes());
        this.sizesEnabled.setSelected(this.nodeSettings.sizesEnabled());
        this.projectIds.setValues(this.nodeSettings.projectIds());
        this.projectIdsEnabled.setSelected(this.nodeSettings.projectIdsEnabled());
        this.userIds.setValues(this.nodeSettings.userIds());
        this.userIdsEnabled.setSelected(this.nodeSettings.userIdsEnabled());
        this.apiKeyIds.setValues(this.nodeSettings.apiKeyIds());
        this.apiKeyIdsEnabled.setSelected(this.nodeSettings.apiKeyIdsEnabled());
        this.models.setValues(this.nodeSettings.models());
        this.modelsEnabled.setSelected(this.nodeSettings.modelsEnabled());
        this.groupBy.setValues(this.nodeSettings.groupBy());
        this.groupByEnabled.setSelected(this.nodeSettings.groupByEnabled());
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        this.page.setText(this.nodeSettings.page());
        this.pageEnabled.setSelected(this.nodeSettings.pageEnabled());
        // The mapper is reselected only if getResponseMapper returns an object equal to an entry
        // of MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above change the checkboxes without firing their
        // action listeners.
        updateComponents();
    }
}
