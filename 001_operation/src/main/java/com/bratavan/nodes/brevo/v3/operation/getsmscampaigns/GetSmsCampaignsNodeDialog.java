/*
 * Builds the node's single-tab Swing dialog as a grid with one row per optional query filter. Each
 * row has a clickable label, an enable checkbox and a value editor. A last row picks the result
 * format. Ticking the checkbox or clicking the label flips the enable flag, and updateComponents
 * then greys out each editor whose flag is off. loadSettingsFrom copies the stored settings into
 * the widgets and then syncs their enabled state. saveSettingsTo copies the widgets back through
 * the shared nodeSettings object, validates them and writes them.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaigns;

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

class GetSmsCampaignsNodeDialog extends NodeDialogPane {

  /**
   * Staging object between the widgets and the framework's settings; the model keeps its own
   * separate instance and only sees these values through the saved NodeSettings.
   */
  private final GetSmsCampaignsNodeSettings nodeSettings = new GetSmsCampaignsNodeSettings();

  /**
   * Each value editor below pairs with the checkbox declared after it. The checkbox decides
   * whether the value is used, but the editor's value is stored either way.
   */
  private JComboBox<String> status;
  private JCheckBox statusEnabled;
  private JTextField startDate;
  private JCheckBox startDateEnabled;
  private JTextField endDate;
  private JCheckBox endDateEnabled;
  private JSpinner limit;
  private JCheckBox limitEnabled;
  private JSpinner offset;
  private JCheckBox offsetEnabled;
  private JComboBox<String> sort;
  private JCheckBox sortEnabled;

  /**
   * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier is
   * persisted.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * The widgets are created here, once, so they exist before the framework calls loadSettingsFrom.
   */
  GetSmsCampaignsNodeDialog() {
    super();
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is reused for every cell, so each cell resets whatever the previous
    // cell changed. For example, column 2 sets fill HORIZONTAL and weightx 1.0, and the next row's
    // label must set them back to NONE and 0, or the label would stretch.
    final var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    // Labels sit right-aligned in column 0; only column 2 gets weight, so it alone absorbs extra
    // width.
    c.anchor = GridBagConstraints.EAST;
    final var statusLabel = new LabelButton("Status:");
    panel.add(statusLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    statusEnabled = new JCheckBox();
    statusEnabled.addActionListener((e) -> updateComponents());
    // Clicking the label acts like clicking the checkbox. setSelected fires no ActionEvent, so
    // updateComponents must be called here explicitly.
    statusLabel.addActionListener((e) -> {
      statusEnabled.setSelected(!statusEnabled.isSelected());
      updateComponents();
    });
    panel.add(statusEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Not disabled here; editors start enabled until updateComponents runs after loading.
    status = new JComboBox<>(GetSmsCampaignsNodeSettings.STATUS_VALUES);
    panel.add(status, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var startDateLabel = new LabelButton("Start Date:");
    panel.add(startDateLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    startDateEnabled = new JCheckBox();
    startDateEnabled.addActionListener((e) -> updateComponents());
    startDateLabel.addActionListener((e) -> {
      startDateEnabled.setSelected(!startDateEnabled.isSelected());
      updateComponents();
    });
    panel.add(startDateEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Free text with no parsing or format check in the dialog; whatever is typed is stored as is.
    // The 30 columns only sets the preferred width.
    startDate = new JTextField(30);
    panel.add(startDate, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var endDateLabel = new LabelButton("End Date:");
    panel.add(endDateLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    endDateEnabled = new JCheckBox();
    endDateEnabled.addActionListener((e) -> updateComponents());
    endDateLabel.addActionListener((e) -> {
      endDateEnabled.setSelected(!endDateEnabled.isSelected());
      updateComponents();
    });
    panel.add(endDateEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    endDate = new JTextField(30);
    panel.add(endDate, c);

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
    limitEnabled.addActionListener((e) -> updateComponents());
    limitLabel.addActionListener((e) -> {
      limitEnabled.setSelected(!limitEnabled.isSelected());
      updateComponents();
    });
    panel.add(limitEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Spinner steps by 1 between the settings' bounds; saveSettingsTo casts its value to Integer.
    limit =
        new JSpinner(
            new SpinnerNumberModel(
                GetSmsCampaignsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetSmsCampaignsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetSmsCampaignsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
    panel.add(limit, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var offsetLabel = new LabelButton("Offset:");
    panel.add(offsetLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    offsetEnabled = new JCheckBox();
    offsetEnabled.addActionListener((e) -> updateComponents());
    offsetLabel.addActionListener((e) -> {
      offsetEnabled.setSelected(!offsetEnabled.isSelected());
      updateComponents();
    });
    panel.add(offsetEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    offset =
        new JSpinner(
            new SpinnerNumberModel(
                GetSmsCampaignsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetSmsCampaignsNodeSettings.OFFSET_MINIMUM_VALUE,
                GetSmsCampaignsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
    panel.add(offset, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var sortLabel = new LabelButton("Sort:");
    panel.add(sortLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    sortEnabled = new JCheckBox();
    sortEnabled.addActionListener((e) -> updateComponents());
    sortLabel.addActionListener((e) -> {
      sortEnabled.setSelected(!sortEnabled.isSelected());
      updateComponents();
    });
    panel.add(sortEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    sort = new JComboBox<>(GetSmsCampaignsNodeSettings.SORT_VALUES);
    panel.add(sort, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    // Result format is always applied, so it has no enable checkbox. The empty label at 231 fills
    // column 1 so the combo box still lines up with the other editors in column 2.
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(GetSmsCampaignsNodeSettings.MAPPERS);
    // The mapper's own renderer decides how each ResponseMapper entry is displayed in the list.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  /**
   * Only the value editors change state. The checkboxes, labels and result format stay enabled, so
   * a filter can always be switched back on.
   */
  private void updateComponents() {
    status.setEnabled(statusEnabled.isSelected());
    startDate.setEnabled(startDateEnabled.isSelected());
    endDate.setEnabled(endDateEnabled.isSelected());
    limit.setEnabled(limitEnabled.isSelected());
    offset.setEnabled(offsetEnabled.isSelected());
    sort.setEnabled(sortEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Values are saved even from disabled editors, so unticking a filter keeps its last value for
    // when it is ticked again.
    nodeSettings.status((String) status.getSelectedItem());
    nodeSettings.statusEnabled(statusEnabled.isSelected());
    nodeSettings.startDate(startDate.getText());
    nodeSettings.startDateEnabled(startDateEnabled.isSelected());
    nodeSettings.endDate(endDate.getText());
    nodeSettings.endDateEnabled(endDateEnabled.isSelected());
    nodeSettings.limit((Integer) limit.getValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.offset((Integer) offset.getValue());
    nodeSettings.offsetEnabled(offsetEnabled.isSelected());
    nodeSettings.sort((String) sort.getSelectedItem());
    nodeSettings.sortEnabled(sortEnabled.isSelected());
    // Persists the identifier, not the object; loading turns it back into a mapper through
    // getResponseMapper.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validating before writing means an invalid combination throws here and nothing is written to
    // the settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    // Setting an item that is not in a non-editable combo box's list leaves the previous selection
    // unchanged.
    status.setSelectedItem(nodeSettings.status());
    statusEnabled.setSelected(nodeSettings.statusEnabled());
    startDate.setText(nodeSettings.startDate());
    startDateEnabled.setSelected(nodeSettings.startDateEnabled());
    endDate.setText(nodeSettings.endDate());
    endDateEnabled.setSelected(nodeSettings.endDateEnabled());
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    offset.setValue(nodeSettings.offset());
    offsetEnabled.setSelected(nodeSettings.offsetEnabled());
    sort.setSelectedItem(nodeSettings.sort());
    sortEnabled.setSelected(nodeSettings.sortEnabled());
    // The selection only changes if the returned mapper equals one of the MAPPERS entries.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Required because setSelected on the checkboxes fires no action events; without this, editors
    // would keep the enabled state from before loading.
    updateComponents();
  }
}
