/*
 * Presents the completions-usage query options in a single "Options" tab and moves them between
 * the Swing widgets and a UsageCompletionsNodeSettings instance. createOptionsPanel lays out one
 * grid row per option: a LabelButton caption, an enable checkbox (or an empty placeholder), and
 * the value editor. updateComponents keeps each editor's enabled state in step with its checkbox.
 * saveSettingsTo copies every widget into the settings object, validates it and writes it out.
 * loadSettingsFrom does the reverse and must end with updateComponents, because setting checkboxes
 * from code does not run their listeners.
 */
package com.bratavan.nodes.openai.v1.operation.usagecompletions;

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
 * The dialog's own settings instance is only a transfer buffer; the node model keeps a separate
 * instance that it loads from the saved settings.
 */
class UsageCompletionsNodeDialog extends NodeDialogPane {

  /**
   * Reused across every save and load, so each call overwrites every field rather than starting
   * from fresh defaults.
   */
  private final UsageCompletionsNodeSettings nodeSettings = new UsageCompletionsNodeSettings();

  private JSpinner startTime;

  private JSpinner endTime;

  /**
   * Each optional parameter has a value widget paired with an "Enabled" checkbox; the value is
   * always saved, but the checkbox decides whether it is used.
   */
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

  private JCheckBox batch;

  private JCheckBox batchEnabled;

  private ArrayInput groupBy;

  private JCheckBox groupByEnabled;

  private JSpinner limit;

  private JCheckBox limitEnabled;

  private JTextField page;

  private JCheckBox pageEnabled;

  /**
   * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier is
   * stored in the settings.
   */
  private JComboBox<ResponseMapper> resultFormat;

  UsageCompletionsNodeDialog() {
    // Builds the widgets before any load, so loadSettingsFrom can assume every field is non-null.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell; GridBagLayout copies the constraints on
    // each add, so each row must reset gridx, weightx, fill and anchor itself before adding.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton startTimeLabel = new LabelButton("Start Time:");
    panel.add(startTimeLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Start Time has no enable checkbox, so an empty label fills the middle column and keeps the
    // value editor in the third column aligned with the other rows.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Bounds and default come from the settings class, so the spinner cannot hold a value outside
    // the range the settings accept.
    startTime = new JSpinner(new SpinnerNumberModel(UsageCompletionsNodeSettings.START_TIME_DEFAULT_VALUE,
        UsageCompletionsNodeSettings.START_TIME_MINIMUM_VALUE,
        UsageCompletionsNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(startTime, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton endTimeLabel = new LabelButton("End Time:");
    panel.add(endTimeLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    endTimeEnabled = new JCheckBox();
    // Clicking the checkbox fires an action event, so this listener alone refreshes the enabled
    // state.
    endTimeEnabled.addActionListener(e -> updateComponents());
    // Clicking the caption toggles the checkbox too, but setSelected from code does not fire the
    // checkbox's action listeners, so updateComponents has to be called here as well.
    endTimeLabel.addActionListener(e -> {
      endTimeEnabled.setSelected(!endTimeEnabled.isSelected());
      updateComponents();
    });
    panel.add(endTimeEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    endTime = new JSpinner(new SpinnerNumberModel(UsageCompletionsNodeSettings.END_TIME_DEFAULT_VALUE,
        UsageCompletionsNodeSettings.END_TIME_MINIMUM_VALUE,
        UsageCompletionsNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(endTime, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton bucketWidthLabel = new LabelButton("Bucket Width:");
    panel.add(bucketWidthLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    bucketWidthEnabled = new JCheckBox();
    bucketWidthEnabled.addActionListener(e -> updateComponents());
    bucketWidthLabel.addActionListener(e -> {
      bucketWidthEnabled.setSelected(!bucketWidthEnabled.isSelected());
      updateComponents();
    });
    panel.add(bucketWidthEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Only the fixed choices in BUCKET_WIDTH_VALUES can be picked; the combo is not editable.
    bucketWidth = new JComboBox<>(UsageCompletionsNodeSettings.BUCKET_WIDTH_VALUES);
    panel.add(bucketWidth, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton projectIdsLabel = new LabelButton("Project Ids:");
    panel.add(projectIdsLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    projectIdsEnabled = new JCheckBox();
    projectIdsEnabled.addActionListener(e -> updateComponents());
    projectIdsLabel.addActionListener(e -> {
      projectIdsEnabled.setSelected(!projectIdsEnabled.isSelected());
      updateComponents();
    });
    panel.add(projectIdsEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Project, user, API-key and model ids are lists of strings exchanged through getValues and
    // setValues; an empty list is saved as is.
    projectIds = new ArrayInput();
    panel.add(projectIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton userIdsLabel = new LabelButton("User Ids:");
    panel.add(userIdsLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    userIdsEnabled = new JCheckBox();
    userIdsEnabled.addActionListener(e -> updateComponents());
    userIdsLabel.addActionListener(e -> {
      userIdsEnabled.setSelected(!userIdsEnabled.isSelected());
      updateComponents();
    });
    panel.add(userIdsEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    userIds = new ArrayInput();
    panel.add(userIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton apiKeyIdsLabel = new LabelButton("Api Key Ids:");
    panel.add(apiKeyIdsLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    apiKeyIdsEnabled = new JCheckBox();
    apiKeyIdsEnabled.addActionListener(e -> updateComponents());
    apiKeyIdsLabel.addActionListener(e -> {
      apiKeyIdsEnabled.setSelected(!apiKeyIdsEnabled.isSelected());
      updateComponents();
    });
    panel.add(apiKeyIdsEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    apiKeyIds = new ArrayInput();
    panel.add(apiKeyIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton modelsLabel = new LabelButton("Models:");
    panel.add(modelsLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    modelsEnabled = new JCheckBox();
    modelsEnabled.addActionListener(e -> updateComponents());
    modelsLabel.addActionListener(e -> {
      modelsEnabled.setSelected(!modelsEnabled.isSelected());
      updateComponents();
    });
    panel.add(modelsEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    models = new ArrayInput();
    panel.add(models, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton batchLabel = new LabelButton("Batch:");
    panel.add(batchLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    batchEnabled = new JCheckBox();
    batchEnabled.addActionListener(e -> updateComponents());
    batchLabel.addActionListener(e -> {
      batchEnabled.setSelected(!batchEnabled.isSelected());
      updateComponents();
    });
    panel.add(batchEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The batch value is the checkbox state, so "true" is sent when ticked and "false" when
    // unticked, and only when Batch is enabled.
    batch = new JCheckBox("true");
    panel.add(batch, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton groupByLabel = new LabelButton("Group By:");
    panel.add(groupByLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    groupByEnabled = new JCheckBox();
    groupByEnabled.addActionListener(e -> updateComponents());
    groupByLabel.addActionListener(e -> {
      groupByEnabled.setSelected(!groupByEnabled.isSelected());
      updateComponents();
    });
    panel.add(groupByEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Unlike the id lists, the group-by editor is built from the predefined GROUP_BY_VALUES.
    groupBy = new ArrayInput(UsageCompletionsNodeSettings.GROUP_BY_VALUES);
    panel.add(groupBy, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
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
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    limit = new JSpinner(new SpinnerNumberModel(UsageCompletionsNodeSettings.LIMIT_DEFAULT_VALUE,
        UsageCompletionsNodeSettings.LIMIT_MINIMUM_VALUE, UsageCompletionsNodeSettings.LIMIT_MAXIMUM_VALUE,
        Integer.valueOf(1)));
    panel.add(limit, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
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
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Free text with no validation in the dialog; it is saved unchanged, even when empty.
    page = new JTextField(30);
    panel.add(page, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    // Result Format is required, so like Start Time it has no checkbox and uses an empty
    // placeholder in the middle column.
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(UsageCompletionsNodeSettings.MAPPERS);
    // The custom renderer controls how each mapper is displayed in the list; the model items
    // remain ResponseMapper objects.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * Disables each value editor whose checkbox is clear, so only enabled parameters can be edited;
   * Start Time and Result Format are never disabled.
   */
  private void updateComponents() {
    endTime.setEnabled(endTimeEnabled.isSelected());
    bucketWidth.setEnabled(bucketWidthEnabled.isSelected());
    projectIds.setEnabled(projectIdsEnabled.isSelected());
    userIds.setEnabled(userIdsEnabled.isSelected());
    apiKeyIds.setEnabled(apiKeyIdsEnabled.isSelected());
    models.setEnabled(modelsEnabled.isSelected());
    batch.setEnabled(batchEnabled.isSelected());
    groupBy.setEnabled(groupByEnabled.isSelected());
    limit.setEnabled(limitEnabled.isSelected());
    page.setEnabled(pageEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The cast to int requires the spinner value to be an Integer; any other Number subclass would
    // raise a ClassCastException.
    nodeSettings.startTime((int) startTime.getValue());
    nodeSettings.endTime((int) endTime.getValue());
    nodeSettings.endTimeEnabled(endTimeEnabled.isSelected());
    // Holds one of BUCKET_WIDTH_VALUES, since the combo offers nothing else.
    nodeSettings.bucketWidth((String) bucketWidth.getSelectedItem());
    nodeSettings.bucketWidthEnabled(bucketWidthEnabled.isSelected());
    nodeSettings.projectIds(projectIds.getValues());
    nodeSettings.projectIdsEnabled(projectIdsEnabled.isSelected());
    nodeSettings.userIds(userIds.getValues());
    nodeSettings.userIdsEnabled(userIdsEnabled.isSelected());
    nodeSettings.apiKeyIds(apiKeyIds.getValues());
    nodeSettings.apiKeyIdsEnabled(apiKeyIdsEnabled.isSelected());
    nodeSettings.models(models.getValues());
    nodeSettings.modelsEnabled(modelsEnabled.isSelected());
    nodeSettings.batch(batch.isSelected());
    nodeSettings.batchEnabled(batchEnabled.isSelected());
    nodeSettings.groupBy(groupBy.getValues());
    nodeSettings.groupByEnabled(groupByEnabled.isSelected());
    nodeSettings.limit((int) limit.getValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.page(page.getText());
    nodeSettings.pageEnabled(pageEnabled.isSelected());
    // Stores the identifier rather than the mapper, so the settings object can look the mapper up
    // again on load.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before anything is written, so an InvalidSettingsException leaves the saved
    // settings unchanged and keeps the dialog open with the error.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    // The settings object is filled first, and every getter below reads from it, so this call must
    // come before the widget updates.
    nodeSettings.loadSettingsFrom(settings);
    startTime.setValue(nodeSettings.startTime());
    endTime.setValue(nodeSettings.endTime());
    endTimeEnabled.setSelected(nodeSettings.endTimeEnabled());
    // A non-editable JComboBox ignores setSelectedItem for a value that is not in its list, so an
    // unknown stored bucket width leaves the previous selection in place.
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
    batch.setSelected(nodeSettings.batch());
    batchEnabled.setSelected(nodeSettings.batchEnabled());
    groupBy.setValues(nodeSettings.groupBy());
    groupByEnabled.setSelected(nodeSettings.groupByEnabled());
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    page.setText(nodeSettings.page());
    pageEnabled.setSelected(nodeSettings.pageEnabled());
    // Selection works only if the returned mapper equals one of the MAPPERS items; otherwise the
    // previous selection stays.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Needed because the setSelected calls above do not fire action events, so without it the
    // editors would keep stale enabled states.
    updateComponents();
  }
}
