/*
 * Builds the Swing options tab for the WhatsApp campaigns request and moves values between its
 * widgets and a private GetWhatsAppCampaignsNodeSettings instance. Start date, end date, limit,
 * offset and sort each get a row with a clickable label, an enable checkbox and an editor. The
 * checkbox only enables or disables its editor, while both the value and the flag are stored.
 * loadSettingsFrom fills the widgets from stored settings and then syncs enablement, and
 * saveSettingsTo copies every widget back, validates and writes. The result format row has no
 * checkbox and is always editable.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaigns;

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

/**
 * <code>NodeDialog</code> for the "GetWhatsAppCampaigns" Node.
 */
class GetWhatsAppCampaignsNodeDialog extends NodeDialogPane {

  /**
   * Scratch settings object reused by both load and save, acting as a buffer between the
   * framework's settings and the widgets; the node model keeps its own separate instance.
   */
  private final GetWhatsAppCampaignsNodeSettings nodeSettings = new GetWhatsAppCampaignsNodeSettings();

  private JTextField startDate;

  /**
   * Each Enabled checkbox pairs with the editor declared just above it: updateComponents enables
   * the editor only while its checkbox is selected, and the stored flag decides whether the model
   * sends that query parameter.
   */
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
   * Holds ResponseMapper objects rather than strings; save stores only the selected mapper's
   * identifier, and load maps the identifier back through the settings class.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the node dialog.
   */
  GetWhatsAppCampaignsNodeDialog() {
    // All components are created here, before any settings are loaded, so the fields used by
    // loadSettingsFrom and saveSettingsTo are already set when the framework calls them.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    // One constraints object is mutated row by row: column 0 holds the right-aligned label, column
    // 1 the checkbox and column 2 the editor, which alone takes extra width (weightx 1, horizontal
    // fill). Each row must reset gridx, weightx, fill and anchor, because the previous row leaves
    // them set for the editor column.
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton startDateLabel = new LabelButton("Start Date:");
    panel.add(startDateLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    startDateEnabled = new JCheckBox();
    startDateEnabled.addActionListener(e -> {
      updateComponents();
    });
    // Clicking the label toggles the checkbox by hand, and setSelected does not fire the
    // checkbox's ActionListener, so updateComponents has to be called here as well.
    startDateLabel.addActionListener(e -> {
      startDateEnabled.setSelected(!startDateEnabled.isSelected());
      updateComponents();
    });
    panel.add(startDateEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    startDate = new JTextField(30);
    panel.add(startDate, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton endDateLabel = new LabelButton("End Date:");
    panel.add(endDateLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    endDateEnabled = new JCheckBox();
    endDateEnabled.addActionListener(e -> {
      updateComponents();
    });
    endDateLabel.addActionListener(e -> {
      endDateEnabled.setSelected(!endDateEnabled.isSelected());
      updateComponents();
    });
    panel.add(endDateEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    endDate = new JTextField(30);
    panel.add(endDate, c);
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
    limitEnabled.addActionListener(e -> {
      updateComponents();
    });
    limitLabel.addActionListener(e -> {
      limitEnabled.setSelected(!limitEnabled.isSelected());
      updateComponents();
    });
    panel.add(limitEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The spinner runs from 0 to 100 in steps of 1 with default 50, all taken from the settings
    // constants; its values are Integer, so the cast in saveSettingsTo holds.
    limit = new JSpinner(new SpinnerNumberModel(
        GetWhatsAppCampaignsNodeSettings.LIMIT_DEFAULT_VALUE,
        GetWhatsAppCampaignsNodeSettings.LIMIT_MINIMUM_VALUE,
        GetWhatsAppCampaignsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(limit, c);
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
    offsetEnabled.addActionListener(e -> {
      updateComponents();
    });
    offsetLabel.addActionListener(e -> {
      offsetEnabled.setSelected(!offsetEnabled.isSelected());
      updateComponents();
    });
    panel.add(offsetEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The offset minimum and maximum are null in the settings class, which SpinnerNumberModel
    // treats as no bound; the spinner starts at 0 and steps by 1.
    offset = new JSpinner(
        new SpinnerNumberModel(GetWhatsAppCampaignsNodeSettings.OFFSET_DEFAULT_VALUE,
            GetWhatsAppCampaignsNodeSettings.OFFSET_MINIMUM_VALUE,
            GetWhatsAppCampaignsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(offset, c);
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
    sortEnabled.addActionListener(e -> {
      updateComponents();
    });
    sortLabel.addActionListener(e -> {
      sortEnabled.setSelected(!sortEnabled.isSelected());
      updateComponents();
    });
    panel.add(sortEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Choices are the fixed "asc" and "desc" strings; since the box is not editable, loading a
    // stored value outside this list leaves the current selection unchanged.
    sort = new JComboBox<>(GetWhatsAppCampaignsNodeSettings.SORT_VALUES);
    panel.add(sort, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"),
              c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty label fills the checkbox column so the result format editor lines up with the other
    // rows; this row has no enable flag.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(GetWhatsAppCampaignsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;
    return panel;
  }

  /**
   * Only toggles editability; values are kept while an editor is disabled, so re-enabling it shows
   * the last entry again.
   */
  private void updateComponents() {
    startDate.setEnabled(startDateEnabled.isSelected());
    endDate.setEnabled(endDateEnabled.isSelected());
    limit.setEnabled(limitEnabled.isSelected());
    offset.setEnabled(offsetEnabled.isSelected());
    sort.setEnabled(sortEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings)
      throws InvalidSettingsException {
    // Values are copied even for disabled options, so a disabled field still keeps its text or
    // number in the saved settings; only the Enabled flags decide what the model uses.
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
    // The cast holds because the box only contains MAPPERS entries; only the identifier string is
    // persisted.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty result format identifier raises
    // InvalidSettingsException and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings,
      final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Loading into the buffer first lets missing keys fall back to the defaults in the settings
    // class before the widgets are filled.
    nodeSettings.loadSettingsFrom(settings);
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
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Required because setSelected on the checkboxes above does not fire their ActionListeners, so
    // otherwise editor enablement would not match the loaded flags.
    updateComponents();
  }
}
