/*
 * Builds the node's single "Options" tab, where each of nine optional request parameters gets a
 * row with a clickable label, an enable checkbox and an input widget, followed by a row for
 * choosing the result format. loadSettingsFrom copies the stored settings into the widgets and
 * then calls updateComponents, which greys out every input whose checkbox is cleared.
 * saveSettingsTo copies every widget back into the same settings object, validates it and writes
 * it out. Each input's value is stored whether or not its checkbox is selected, so clearing a
 * checkbox keeps the entered value for the next time the dialog opens.
 */
package com.bratavan.nodes.openai.v1.operation.listauditlogs;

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

class ListAuditLogsNodeDialog extends NodeDialogPane {

  /**
   * Shared by both load and save: loadSettingsFrom fills it from the stored settings, and
   * saveSettingsTo overwrites each field from the widgets before writing it.
   */
  private final ListAuditLogsNodeSettings nodeSettings;

  /**
   * Each input is paired with an enable checkbox; the node model adds the matching query parameter
   * only when that checkbox was selected.
   */
  private JTextField effectiveAt;
  private JCheckBox effectiveAtEnabled;
  private ArrayInput projectIds;
  private JCheckBox projectIdsEnabled;
  private ArrayInput eventTypes;
  private JCheckBox eventTypesEnabled;
  private ArrayInput actorIds;
  private JCheckBox actorIdsEnabled;
  private ArrayInput actorEmails;
  private JCheckBox actorEmailsEnabled;
  private ArrayInput resourceIds;
  private JCheckBox resourceIdsEnabled;
  private JSpinner limit;
  private JCheckBox limitEnabled;
  private JTextField after;
  private JCheckBox afterEnabled;
  private JTextField before;
  private JCheckBox beforeEnabled;
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * All widgets are created here, so they exist before the framework first calls loadSettingsFrom.
   */
  ListAuditLogsNodeDialog() {
    nodeSettings = new ListAuditLogsNodeSettings();

    addTab("Options", createOptionsPanel());
  }

  /**
   * Every row uses three grid columns: the label at gridx 0 anchored east, the checkbox at gridx 1
   * anchored west, and the input at gridx 2 with weightx 1 and horizontal fill so it takes all
   * spare width. The single GridBagConstraints object is reused, so each row must reset gridx,
   * weightx, fill and anchor; otherwise the stretch settings of the previous row's input would
   * carry over to the next label.
   */
  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final var c = new GridBagConstraints();
    final var labelButtonAnchor = GridBagConstraints.EAST;
    final var componentAnchor = GridBagConstraints.WEST;
    final var noFill = GridBagConstraints.NONE;
    final var horizontalFill = GridBagConstraints.HORIZONTAL;
    // A 2-pixel gap on every side of every cell.
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var effectiveAtLabel = new LabelButton("Effective At:");
    panel.add(effectiveAtLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    effectiveAtEnabled = new JCheckBox();
    // Toggling the checkbox directly enables or disables the input at once.
    effectiveAtEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox. setSelected does not fire the checkbox's
    // ActionListener, so updateComponents has to be called here explicitly.
    effectiveAtLabel.addActionListener(e -> {
        effectiveAtEnabled.setSelected(!effectiveAtEnabled.isSelected());
        updateComponents();
    });
    panel.add(effectiveAtEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    effectiveAt = new JTextField(30);
    panel.add(effectiveAt, c);

    // Starts the next row: move down one row, go back to column 0 and restore the label settings.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var projectIdsLabel = new LabelButton("Project Ids[]:");
    panel.add(projectIdsLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    projectIdsEnabled = new JCheckBox();
    projectIdsEnabled.addActionListener(e -> updateComponents());
    projectIdsLabel.addActionListener(e -> {
        projectIdsEnabled.setSelected(!projectIdsEnabled.isSelected());
        updateComponents();
    });
    panel.add(projectIdsEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    projectIds = new ArrayInput();
    panel.add(projectIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var eventTypesLabel = new LabelButton("Event Types[]:");
    panel.add(eventTypesLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    eventTypesEnabled = new JCheckBox();
    eventTypesEnabled.addActionListener(e -> updateComponents());
    eventTypesLabel.addActionListener(e -> {
        eventTypesEnabled.setSelected(!eventTypesEnabled.isSelected());
        updateComponents();
    });
    panel.add(eventTypesEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    // Unlike the other list inputs, this one is given the allowed values defined in the settings
    // class.
    eventTypes = new ArrayInput(ListAuditLogsNodeSettings.EVENT_TYPES_VALUES);
    panel.add(eventTypes, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var actorIdsLabel = new LabelButton("Actor Ids[]:");
    panel.add(actorIdsLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    actorIdsEnabled = new JCheckBox();
    actorIdsEnabled.addActionListener(e -> updateComponents());
    actorIdsLabel.addActionListener(e -> {
        actorIdsEnabled.setSelected(!actorIdsEnabled.isSelected());
        updateComponents();
    });
    panel.add(actorIdsEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    actorIds = new ArrayInput();
    panel.add(actorIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var actorEmailsLabel = new LabelButton("Actor Emails[]:");
    panel.add(actorEmailsLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    actorEmailsEnabled = new JCheckBox();
    actorEmailsEnabled.addActionListener(e -> updateComponents());
    actorEmailsLabel.addActionListener(e -> {
        actorEmailsEnabled.setSelected(!actorEmailsEnabled.isSelected());
        updateComponents();
    });
    panel.add(actorEmailsEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    actorEmails = new ArrayInput();
    panel.add(actorEmails, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var resourceIdsLabel = new LabelButton("Resource Ids[]:");
    panel.add(resourceIdsLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    resourceIdsEnabled = new JCheckBox();
    resourceIdsEnabled.addActionListener(e -> updateComponents());
    resourceIdsLabel.addActionListener(e -> {
        resourceIdsEnabled.setSelected(!resourceIdsEnabled.isSelected());
        updateComponents();
    });
    panel.add(resourceIdsEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    resourceIds = new ArrayInput();
    panel.add(resourceIds, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var limitLabel = new LabelButton("Limit:");
    panel.add(limitLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    limitEnabled = new JCheckBox();
    limitEnabled.addActionListener(e -> updateComponents());
    limitLabel.addActionListener(e -> {
        limitEnabled.setSelected(!limitEnabled.isSelected());
        updateComponents();
    });
    panel.add(limitEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    // The spinner's starting value, minimum and maximum come from the settings class, and it steps
    // by 1.
    limit = new JSpinner(new SpinnerNumberModel(ListAuditLogsNodeSettings.LIMIT_DEFAULT_VALUE,
        ListAuditLogsNodeSettings.LIMIT_MINIMUM_VALUE, ListAuditLogsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(limit, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var afterLabel = new LabelButton("After:");
    panel.add(afterLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    afterEnabled = new JCheckBox();
    afterEnabled.addActionListener(e -> updateComponents());
    afterLabel.addActionListener(e -> {
        afterEnabled.setSelected(!afterEnabled.isSelected());
        updateComponents();
    });
    panel.add(afterEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    after = new JTextField(30);
    panel.add(after, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    final var beforeLabel = new LabelButton("Before:");
    panel.add(beforeLabel, c);
    c.gridx++;
    c.anchor = componentAnchor;
    beforeEnabled = new JCheckBox();
    beforeEnabled.addActionListener(e -> updateComponents());
    beforeLabel.addActionListener(e -> {
        beforeEnabled.setSelected(!beforeEnabled.isSelected());
        updateComponents();
    });
    panel.add(beforeEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    before = new JTextField(30);
    panel.add(before, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = noFill;
    c.anchor = labelButtonAnchor;
    // Result Format has no enable checkbox: the empty JLabel fills column 1 so the combo box lands
    // in column 2, lined up with the other inputs. Its label has no listener.
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = componentAnchor;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = horizontalFill;
    // The choices are the settings class's mapper list, drawn by the mapper's own cell renderer.
    resultFormat = new JComboBox<>(ListAuditLogsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Makes each optional input's enabled state match its checkbox. The result-format combo is not
   * touched and always stays enabled. It is called from every checkbox and label listener and at
   * the end of loadSettingsFrom.
   */
  private void updateComponents() {
    effectiveAt.setEnabled(effectiveAtEnabled.isSelected());
    projectIds.setEnabled(projectIdsEnabled.isSelected());
    eventTypes.setEnabled(eventTypesEnabled.isSelected());
    actorIds.setEnabled(actorIdsEnabled.isSelected());
    actorEmails.setEnabled(actorEmailsEnabled.isSelected());
    resourceIds.setEnabled(resourceIdsEnabled.isSelected());
    limit.setEnabled(limitEnabled.isSelected());
    after.setEnabled(afterEnabled.isSelected());
    before.setEnabled(beforeEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.effectiveAt(effectiveAt.getText());
    nodeSettings.effectiveAtEnabled(effectiveAtEnabled.isSelected());
    nodeSettings.projectIds(projectIds.getValues());
    nodeSettings.projectIdsEnabled(projectIdsEnabled.isSelected());
    nodeSettings.eventTypes(eventTypes.getValues());
    nodeSettings.eventTypesEnabled(eventTypesEnabled.isSelected());
    nodeSettings.actorIds(actorIds.getValues());
    nodeSettings.actorIdsEnabled(actorIdsEnabled.isSelected());
    nodeSettings.actorEmails(actorEmails.getValues());
    nodeSettings.actorEmailsEnabled(actorEmailsEnabled.isSelected());
    nodeSettings.resourceIds(resourceIds.getValues());
    nodeSettings.resourceIdsEnabled(resourceIdsEnabled.isSelected());
    // The cast assumes the spinner model holds Integer values.
    nodeSettings.limit(((Integer) limit.getValue()).intValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.after(after.getText());
    nodeSettings.afterEnabled(afterEnabled.isSelected());
    nodeSettings.before(before.getText());
    nodeSettings.beforeEnabled(beforeEnabled.isSelected());
    // Only the selected mapper's identifier is stored, not the mapper object itself.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();

    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // The stored settings are first read into the shared settings object, and each widget is then
    // filled from it.
    nodeSettings.loadSettingsFrom(settings);

    effectiveAt.setText(nodeSettings.effectiveAt());
    effectiveAtEnabled.setSelected(nodeSettings.effectiveAtEnabled());
    projectIds.setValues(nodeSettings.projectIds());
    projectIdsEnabled.setSelected(nodeSettings.projectIdsEnabled());
    eventTypes.setValues(nodeSettings.eventTypes());
    eventTypesEnabled.setSelected(nodeSettings.eventTypesEnabled());
    actorIds.setValues(nodeSettings.actorIds());
    actorIdsEnabled.setSelected(nodeSettings.actorIdsEnabled());
    actorEmails.setValues(nodeSettings.actorEmails());
    actorEmailsEnabled.setSelected(nodeSettings.actorEmailsEnabled());
    resourceIds.setValues(nodeSettings.resourceIds());
    resourceIdsEnabled.setSelected(nodeSettings.resourceIdsEnabled());
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    after.setText(nodeSettings.after());
    afterEnabled.setSelected(nodeSettings.afterEnabled());
    before.setText(nodeSettings.before());
    beforeEnabled.setSelected(nodeSettings.beforeEnabled());
    // A non-editable JComboBox changes its selection only if the given object equals one of its
    // items; otherwise the previous selection stays.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // setSelected and setValue above do not fire the checkbox action listeners, so the enabled
    // states must be refreshed here by hand.
    updateComponents();
  }
}
