/*
 * Swing options tab for this node, with a free-text Id field and a Result Format drop-down filled
 * from RecipeNutritionByIDImageNodeSettings.MAPPERS. Loading passes stored settings through the
 * shared nodeSettings object into the widgets. Saving copies the widgets back into that object,
 * validates it and writes it out, so nodeSettings is the only link between the components and
 * NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionbyidimage;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RecipeNutritionByIDImageNodeDialog extends NodeDialogPane {
  private final RecipeNutritionByIDImageNodeSettings nodeSettings;

  private JTextField id;

  private JComboBox<ResponseMapper> resultFormat;

  RecipeNutritionByIDImageNodeDialog() {
    nodeSettings = new RecipeNutritionByIDImageNodeSettings();

    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    // Each row has three grid columns: an east-anchored label, an empty spacer label, and the
    // input. Only the input gets weightx 1 and horizontal fill, so it takes up any extra panel
    // width.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = 0d;
    constraints.fill = GridBagConstraints.NONE;

    constraints.anchor = GridBagConstraints.EAST;
    LabelButton idLabel = new LabelButton("Id:");
    panel.add(idLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);

    constraints.gridx++;
    constraints.weightx = 1d;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    id = new JTextField(30);
    panel.add(id, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0d;
    constraints.fill = GridBagConstraints.NONE;

    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);

    constraints.gridx++;
    constraints.weightx = 1d;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // MAPPERS holds a single mapper, and a JComboBox built from a non-empty array selects its
    // first item, so the box starts with that mapper chosen and getSelectedItem is not null.
    resultFormat = new JComboBox<>(RecipeNutritionByIDImageNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);
    constraints.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // An empty field is stored as an empty string rather than the null default, and
    // validateSettings does not check the Id.
    nodeSettings.id(id.getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validating first means an empty result format throws InvalidSettingsException before
    // anything is written to settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    id.setText(nodeSettings.id());
    // getResponseMapper looks up the stored identifier in MAPPERS and throws
    // NoSuchElementException from orElseThrow if no mapper matches.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
