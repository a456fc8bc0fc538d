/*
 * Builds the Options tab for a GET orders request and moves values between its Swing controls and
 * a GetOrdersNodeSettings instance. Each optional query parameter gets a row with a label button,
 * an enable checkbox and an editor. The checkbox only enables or disables the editor, and its
 * state is saved alongside the value. loadSettingsFrom fills the controls from the stored settings
 * and then syncs which editors are enabled. saveSettingsTo copies the controls back, validates
 * them and writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.getorders;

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

class GetOrdersNodeDialog extends NodeDialogPane {

  /**
   * Scratch settings object. loadSettingsFrom overwrites every field from stored settings, and
   * saveSettingsTo overwrites every field from the controls, so no state carries over between the
   * two calls.
   */
  private final GetOrdersNodeSettings nodeSettings = new GetOrdersNodeSettings();

  /**
   * Each editor below is paired with an Enabled checkbox that decides whether the editor is
   * active; the result format combo has no such checkbox.
   */
  private JSpinner limit;
  private JCheckBox limitEnabled;
  private JSpinner offset;
  private JCheckBox offsetEnabled;
  private JComboBox<String> sort;
  private JCheckBox sortEnabled;
  private JTextField modifiedSince;
  private JCheckBox modifiedSinceEnabled;
  private JTextField createdSince;
  private JCheckBox createdSinceEnabled;
  private JComboBox<ResponseMapper> resultFormat;

  GetOrdersNodeDialog() {

    // add tabs
    // -------------------------------------
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out a three-column grid with one row per setting: label, checkbox, editor. A single
   * GridBagConstraints is reused and mutated throughout, so each row resets gridx, weightx, fill
   * and anchor before adding its label. Without that reset, the previous row's editor settings
   * (weightx 1.0, HORIZONTAL) would stretch the label column.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // --------------------------------------------------------------------------------
    //
    // Add all UI components here.
    //
    // --------------------------------------------------------------------------------

    // Row 0
    c.gridy = 0;

    // Row 0, Col 0
    c.gridx = 0;
    {
      // Label column takes no spare width, keeps its natural size and sits right-aligned against
      // the checkbox.
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton label = new LabelButton("Limit:");
      panel.add(label, c);
      // Row 0, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      limitEnabled = new JCheckBox();
      limitEnabled.addActionListener((event) -> updateComponents());
      // Clicking the label toggles the checkbox as if the box itself were clicked. setSelected
      // does not fire the checkbox's ActionListener, so updateComponents has to be called here
      // directly.
      label.addActionListener(
          (event) -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
          });
      panel.add(limitEnabled, c);
      // Row 0, Col 2
      c.gridx++;
      // Only the editor column takes spare width, so editors stretch when the dialog is resized.
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      // Bounds come from the settings class, and a null minimum or maximum leaves that side
      // unbounded. With the current constants, limit accepts anything up to 100 in steps of 1.
      limit =
          new JSpinner(
              new SpinnerNumberModel(
                  GetOrdersNodeSettings.LIMIT_DEFAULT_VALUE,
                  GetOrdersNodeSettings.LIMIT_MINIMUM_VALUE,
                  GetOrdersNodeSettings.LIMIT_MAXIMUM_VALUE,
                  Integer.valueOf(1)));
      panel.add(limit, c);
    }

    // Row 1
    c.gridy++;

    // Row 1, Col 0
    c.gridx = 0;
    {
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton label = new LabelButton("Offset:");
      panel.add(label, c);
      // Row 1, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      offsetEnabled = new JCheckBox();
      offsetEnabled.addActionListener((event) -> updateComponents());
      label.addActionListener(
          (event) -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
          });
      panel.add(offsetEnabled, c);
      // Row 1, Col 2
      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      // Both offset bounds are null in the settings class, so this spinner has no lower or upper
      // limit.
      offset =
          new JSpinner(
              new SpinnerNumberModel(
                  GetOrdersNodeSettings.OFFSET_DEFAULT_VALUE,
                  GetOrdersNodeSettings.OFFSET_MINIMUM_VALUE,
                  GetOrdersNodeSettings.OFFSET_MAXIMUM_VALUE,
                  Integer.valueOf(1)));
      panel.add(offset, c);
    }

    // Row 2
    c.gridy++;

    // Row 2, Col 0
    c.gridx = 0;
    {
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton label = new LabelButton("Sort:");
      panel.add(label, c);
      // Row 2, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      sortEnabled = new JCheckBox();
      sortEnabled.addActionListener((event) -> updateComponents());
      label.addActionListener(
          (event) -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
          });
      panel.add(sortEnabled, c);
      // Row 2, Col 2
      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      // The combo is not editable, so the user can only pick one of SORT_VALUES.
      sort = new JComboBox<>(GetOrdersNodeSettings.SORT_VALUES);
      panel.add(sort, c);
    }

    // Row 3
    c.gridy++;

    // Row 3, Col 0
    c.gridx = 0;
    {
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton label = new LabelButton("Modified Since:");
      panel.add(label, c);
      // Row 3, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      modifiedSinceEnabled = new JCheckBox();
      modifiedSinceEnabled.addActionListener((event) -> updateComponents());
      label.addActionListener(
          (event) -> {
            modifiedSinceEnabled.setSelected(!modifiedSinceEnabled.isSelected());
            updateComponents();
          });
      panel.add(modifiedSinceEnabled, c);
      // Row 3, Col 2
      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      // Free text that is sent as typed; no date format check is done in this dialog.
      modifiedSince = new JTextField(30);
      panel.add(modifiedSince, c);
    }

    // Row 4
    c.gridy++;

    // Row 4, Col 0
    c.gridx = 0;
    {
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton label = new LabelButton("Created Since:");
      panel.add(label, c);
      // Row 4, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      createdSinceEnabled = new JCheckBox();
      createdSinceEnabled.addActionListener((event) -> updateComponents());
      label.addActionListener(
          (event) -> {
            createdSinceEnabled.setSelected(!createdSinceEnabled.isSelected());
            updateComponents();
          });
      panel.add(createdSinceEnabled, c);
      // Row 4, Col 2
      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      createdSince = new JTextField(30);
      panel.add(createdSince, c);
    }

    // Row 5
    c.gridy++;

    // Row 5, Col 0
    c.gridx = 0;
    {
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      panel.add(new LabelButton("Result Format:"), c);
      // Row 5, Col 1
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      // Empty placeholder in the checkbox column keeps the combo aligned with the editors above.
      // The result format is always applied, so it has no enable toggle.
      panel.add(new JLabel(""), c);
      // Row 5, Col 2
      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      resultFormat = new JComboBox<>(GetOrdersNodeSettings.MAPPERS);
      // Renderer supplied by ResponseMapper decides how each mapper entry is shown in the list.
      resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
      panel.add(resultFormat, c);
    }

    c.gridy++;

    return panel;
  }

  /**
   * Greys out each editor whose checkbox is unchecked. Disabled editors keep their values, and
   * saveSettingsTo still stores them, so re-enabling a parameter brings back its previous entry.
   */
  private void updateComponents() {
    limit.setEnabled(limitEnabled.isSelected());
    offset.setEnabled(offsetEnabled.isSelected());
    sort.setEnabled(sortEnabled.isSelected());
    modifiedSince.setEnabled(modifiedSinceEnabled.isSelected());
    createdSince.setEnabled(createdSinceEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // saving user settings to node settings
    // -------------------------------------
    nodeSettings.limit(((Integer) limit.getValue()).intValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.offset(((Integer) offset.getValue()).intValue());
    nodeSettings.offsetEnabled(offsetEnabled.isSelected());
    nodeSettings.sort((String) sort.getSelectedItem());
    nodeSettings.sortEnabled(sortEnabled.isSelected());
    nodeSettings.modifiedSince(modifiedSince.getText());
    nodeSettings.modifiedSinceEnabled(modifiedSinceEnabled.isSelected());
    nodeSettings.createdSince(createdSince.getText());
    nodeSettings.createdSinceEnabled(createdSinceEnabled.isSelected());
    // Stores the mapper's identifier rather than the object; getResponseMapper later looks the
    // mapper up again by that identifier.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validating before writing makes the dialog reject an empty result format with an
    // InvalidSettingsException instead of storing it.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    // loading node settings to user settings
    // --------------------------------------
    nodeSettings.loadSettingsFrom(settings);
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    offset.setValue(nodeSettings.offset());
    offsetEnabled.setSelected(nodeSettings.offsetEnabled());
    // For a non-editable combo, a stored value that is not in SORT_VALUES leaves the current
    // selection unchanged.
    sort.setSelectedItem(nodeSettings.sort());
    sortEnabled.setSelected(nodeSettings.sortEnabled());
    modifiedSince.setText(nodeSettings.modifiedSince());
    modifiedSinceEnabled.setSelected(nodeSettings.modifiedSinceEnabled());
    createdSince.setText(nodeSettings.createdSince());
    createdSinceEnabled.setSelected(nodeSettings.createdSinceEnabled());
    // getResponseMapper throws NoSuchElementException if the stored identifier matches no entry in
    // MAPPERS.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Setting the checkboxes programmatically fires no ActionListeners, so the editors' enabled
    // state must be synced explicitly after loading.
    updateComponents();
  }
}
