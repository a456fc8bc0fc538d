/*
 * Builds a one-tab settings dialog in which each optional query value is a row made of a clickable
 * label, a checkbox that switches the value on, and an editor. The constructor creates every
 * widget through createOptionsPanel, so all fields are set before loadSettingsFrom or
 * saveSettingsTo runs. Loading copies a GetSmsEventsNodeSettings instance into the widgets and
 * then calls updateComponents, so each editor's enabled state follows its checkbox. Saving
 * reverses the copy, validates, and only then writes. The single nodeSettings object serves both
 * directions.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmsevents;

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

class GetSmsEventsNodeDialog extends NodeDialogPane {

  /**
   * Reused for every load and save; its fields are overwritten each time, so it only carries
   * values from one call to the next.
   */
  private final GetSmsEventsNodeSettings nodeSettings = new GetSmsEventsNodeSettings();

  /**
   * Each editor field below is followed by the checkbox that enables it; resultFormat has no
   * checkbox.
   */
  private JSpinner limit;
  private JCheckBox limitEnabled;
  private JTextField startDate;
  private JCheckBox startDateEnabled;
  private JTextField endDate;
  private JCheckBox endDateEnabled;
  private JSpinner offset;
  private JCheckBox offsetEnabled;
  private JSpinner days;
  private JCheckBox daysEnabled;
  private JTextField phoneNumber;
  private JCheckBox phoneNumberEnabled;
  private JComboBox<String> event;
  private JCheckBox eventEnabled;
  private JTextField tags;
  private JCheckBox tagsEnabled;
  private JComboBox<String> sort;
  private JCheckBox sortEnabled;
  private JComboBox<ResponseMapper> resultFormat;

  GetSmsEventsNodeDialog() {

    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {

    final var panel = new JPanel(new GridBagLayout());

    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is mutated for every cell; GridBagLayout copies the constraints on
    // each add, so later changes do not move cells already placed.
    final var c = new GridBagConstraints();

    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;

    {
      // row 1

      c.gridx = 0;
      // Each row resets gridx, weightx, fill and anchor because the previous row left them set for
      // its stretching editor column.
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      // Column 0 holds the label aligned right, column 1 the checkbox aligned left, and column 2
      // the editor, the only column that takes extra width through weightx 1.
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Limit:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      limitEnabled = new JCheckBox();
      // The checkbox's action listener fires on user clicks and keeps the editor's enabled state
      // in step.
      limitEnabled.addActionListener(e -> updateComponents());
      // Clicking the label also toggles the checkbox; setSelected fires no action event, so
      // updateComponents has to be called here directly.
      label.addActionListener(e -> {
        limitEnabled.setSelected(!limitEnabled.isSelected());
        updateComponents();
      });
      panel.add(limitEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // The spinner's start value and range come from the settings constants, with a step of 1; a
      // null bound leaves that side open, and a start value outside non-null bounds makes the
      // model constructor throw IllegalArgumentException.
      limit = new JSpinner(new SpinnerNumberModel(GetSmsEventsNodeSettings.LIMIT_DEFAULT_VALUE,
              GetSmsEventsNodeSettings.LIMIT_MINIMUM_VALUE,
              GetSmsEventsNodeSettings.LIMIT_MAXIMUM_VALUE,
              Integer.valueOf(1)));
      panel.add(limit, c);
    }

    c.gridy++;

    {
      // row 2

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Start Date:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      startDateEnabled = new JCheckBox();
      startDateEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        startDateEnabled.setSelected(!startDateEnabled.isSelected());
        updateComponents();
      });
      panel.add(startDateEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // The 30 sets only the preferred column count; the HORIZONTAL fill lets the field grow with
      // the dialog.
      startDate = new JTextField(30);
      panel.add(startDate, c);
    }

    c.gridy++;

    {
      // row 3

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("End Date:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      endDateEnabled = new JCheckBox();
      endDateEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        endDateEnabled.setSelected(!endDateEnabled.isSelected());
        updateComponents();
      });
      panel.add(endDateEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      endDate = new JTextField(30);
      panel.add(endDate, c);
    }

    c.gridy++;

    {
      // row 4

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Offset:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      offsetEnabled = new JCheckBox();
      offsetEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        offsetEnabled.setSelected(!offsetEnabled.isSelected());
        updateComponents();
      });
      panel.add(offsetEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // The offset spinner is built the same way as limit, so whatever bounds the settings declare
      // are the only limits the user meets.
      offset = new JSpinner(new SpinnerNumberModel(GetSmsEventsNodeSettings.OFFSET_DEFAULT_VALUE,
              GetSmsEventsNodeSettings.OFFSET_MINIMUM_VALUE,
              GetSmsEventsNodeSettings.OFFSET_MAXIMUM_VALUE,
              Integer.valueOf(1)));
      panel.add(offset, c);
    }

    c.gridy++;

    {
      // row 5

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Days:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      daysEnabled = new JCheckBox();
      daysEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        daysEnabled.setSelected(!daysEnabled.isSelected());
        updateComponents();
      });
      panel.add(daysEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      days = new JSpinner(new SpinnerNumberModel(GetSmsEventsNodeSettings.DAYS_DEFAULT_VALUE,
              GetSmsEventsNodeSettings.DAYS_MINIMUM_VALUE,
              GetSmsEventsNodeSettings.DAYS_MAXIMUM_VALUE,
              Integer.valueOf(1)));
      panel.add(days, c);
    }

    c.gridy++;

    {
      // row 6

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Phone Number:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      phoneNumberEnabled = new JCheckBox();
      phoneNumberEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        phoneNumberEnabled.setSelected(!phoneNumberEnabled.isSelected());
        updateComponents();
      });
      panel.add(phoneNumberEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      phoneNumber = new JTextField(30);
      panel.add(phoneNumber, c);
    }

    c.gridy++;

    {
      // row 7

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Event:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      eventEnabled = new JCheckBox();
      eventEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        eventEnabled.setSelected(!eventEnabled.isSelected());
        updateComponents();
      });
      panel.add(eventEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // The choices are exactly EVENT_VALUES, so this non-editable combo can only select strings
      // from that array.
      event = new JComboBox<>(GetSmsEventsNodeSettings.EVENT_VALUES);
      panel.add(event, c);
    }

    c.gridy++;

    {
      // row 8

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Tags:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      tagsEnabled = new JCheckBox();
      tagsEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        tagsEnabled.setSelected(!tagsEnabled.isSelected());
        updateComponents();
      });
      panel.add(tagsEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      tags = new JTextField(30);
      panel.add(tags, c);
    }

    c.gridy++;

    {
      // row 9

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Sort:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      sortEnabled = new JCheckBox();
      sortEnabled.addActionListener(e -> updateComponents());
      label.addActionListener(e -> {
        sortEnabled.setSelected(!sortEnabled.isSelected());
        updateComponents();
      });
      panel.add(sortEnabled, c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      sort = new JComboBox<>(GetSmsEventsNodeSettings.SORT_VALUES);
      panel.add(sort, c);
    }

    c.gridy++;

    {
      // row 10

      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final var label = new LabelButton("Result Format:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;

      // An empty label fills the checkbox column so the combo lines up with the other editors;
      // updateComponents never disables the result format combo.
      panel.add(new JLabel(""), c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      resultFormat = new JComboBox<>(GetSmsEventsNodeSettings.MAPPERS);
      // Shows each mapper through ResponseMapper's own cell renderer rather than the default
      // renderer.
      resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
      panel.add(resultFormat, c);
    }

    c.gridy++;

    return panel;
  }

  /**
   * Enables each editor only while its checkbox is ticked; disabled editors keep their values,
   * which are still saved alongside the false flag.
   */
  private void updateComponents() {

    limit.setEnabled(limitEnabled.isSelected());

    startDate.setEnabled(startDateEnabled.isSelected());

    endDate.setEnabled(endDateEnabled.isSelected());

    offset.setEnabled(offsetEnabled.isSelected());

    days.setEnabled(daysEnabled.isSelected());

    phoneNumber.setEnabled(phoneNumberEnabled.isSelected());

    event.setEnabled(eventEnabled.isSelected());

    tags.setEnabled(tagsEnabled.isSelected());

    sort.setEnabled(sortEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings)
          throws InvalidSettingsException {

    // The cast assumes the spinner model holds Integer values, as it does when built from Integer
    // constants with an Integer step.
    nodeSettings.limit((Integer) limit.getValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());

    // getText returns an empty string rather than null, so a blank start date is saved as empty
    // text.
    nodeSettings.startDate(startDate.getText());
    nodeSettings.startDateEnabled(startDateEnabled.isSelected());

    nodeSettings.endDate(endDate.getText());
    nodeSettings.endDateEnabled(endDateEnabled.isSelected());

    nodeSettings.offset((Integer) offset.getValue());
    nodeSettings.offsetEnabled(offsetEnabled.isSelected());

    nodeSettings.days((Integer) days.getValue());
    nodeSettings.daysEnabled(daysEnabled.isSelected());

    nodeSettings.phoneNumber(phoneNumber.getText());
    nodeSettings.phoneNumberEnabled(phoneNumberEnabled.isSelected());

    // The cast to String holds because the combo was built from a String array.
    nodeSettings.event((String) event.getSelectedItem());
    nodeSettings.eventEnabled(eventEnabled.isSelected());

    nodeSettings.tags(tags.getText());
    nodeSettings.tagsEnabled(tagsEnabled.isSelected());

    nodeSettings.sort((String) sort.getSelectedItem());
    nodeSettings.sortEnabled(sortEnabled.isSelected());

    // Stores only the selected mapper's identifier; loading turns it back into a mapper through
    // getResponseMapper.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation runs after every value is copied and before writing, so an invalid state throws
    // InvalidSettingsException and nothing reaches settings, although nodeSettings already holds
    // the new values.
    nodeSettings.validateSettings();

    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings,
                                  final PortObjectSpec[] specs)
          throws NotConfigurableException {

    // Settings are read into nodeSettings first, so each widget below is filled from the loaded
    // values or their defaults.
    nodeSettings.loadSettingsFrom(settings);

    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());

    // A null start date leaves the field with empty text, so a later save turns it into an empty
    // string.
    startDate.setText(nodeSettings.startDate());
    startDateEnabled.setSelected(nodeSettings.startDateEnabled());

    endDate.setText(nodeSettings.endDate());
    endDateEnabled.setSelected(nodeSettings.endDateEnabled());

    offset.setValue(nodeSettings.offset());
    offsetEnabled.setSelected(nodeSettings.offsetEnabled());

    days.setValue(nodeSettings.days());
    daysEnabled.setSelected(nodeSettings.daysEnabled());

    phoneNumber.setText(nodeSettings.phoneNumber());
    phoneNumberEnabled.setSelected(nodeSettings.phoneNumberEnabled());

    // For this non-editable combo, setSelectedItem ignores a value that is not among EVENT_VALUES
    // and keeps the previous selection.
    event.setSelectedItem(nodeSettings.event());
    eventEnabled.setSelected(nodeSettings.eventEnabled());

    tags.setText(nodeSettings.tags());
    tagsEnabled.setSelected(nodeSettings.tagsEnabled());

    sort.setSelectedItem(nodeSettings.sort());
    sortEnabled.setSelected(nodeSettings.sortEnabled());

    // The combo holds mapper objects rather than identifiers, so the stored identifier is first
    // resolved to its mapper.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // This call has to come last: the setSelected calls above fire no action events, so without it
    // each editor would keep its enabled state from before loading.
    updateComponents();
  }

}
