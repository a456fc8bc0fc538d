/*
 * Builds the Swing options tab for the episode node and moves values between its widgets and a
 * GetAnEpisodeNodeSettings object. On load, stored settings are read into that object and then
 * pushed into the Id and Market text fields, the market checkbox and the result-format combo box.
 * On save, the widget values are copied back, validated and written out. The market checkbox, or a
 * click on its label, decides whether the Market field is editable, and updateComponents brings
 * that state in line after every toggle and every load.
 */
package com.bratavan.nodes.spotify.v1.operation.getanepisode;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetAnEpisodeNodeDialog extends NodeDialogPane {

   /**
    * Scratch copy used by both load and save; it is only read right after being filled, so it
    * carries nothing between the two.
    */
   private final GetAnEpisodeNodeSettings nodeSettings = new GetAnEpisodeNodeSettings();

   private JTextField id;
   private JTextField market;
   private JCheckBox marketEnabled;
   private JComboBox<ResponseMapper> resultFormat;

   GetAnEpisodeNodeDialog() {
      addTab("Options", createOptionsPanel());
   }

   /**
    * Lays out three rows on a three-column grid: a label, a middle cell, and a field that takes
    * all extra width (weightx 1). The middle cell is an empty label in the Id and Result Format
    * rows and the checkbox in the Market row, so every field lines up in the third column. One
    * constraints object is shared by all cells, so each cell resets weightx, fill and anchor
    * before it is added.
    */
   private Component createOptionsPanel() {
      final var panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      final var c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);

      c.gridy = 0;
      c.gridx = 0;
      {
         c.weightx = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         final var idLabel = new LabelButton("Id:");
         panel.add(idLabel, c);
         c.gridx++;
         {
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            id = new JTextField(30);
            panel.add(id, c);
         }
         c.gridy++;
         c.gridx = 0;
         {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var marketLabel = new LabelButton("Market:");
            panel.add(marketLabel, c);
            c.gridx++;
            {
               c.anchor = GridBagConstraints.WEST;
               marketEnabled = new JCheckBox();
               marketEnabled.addActionListener(e -> updateComponents());
               // Clicking the label flips the checkbox by code, and setSelected fires no action
               // event, so updateComponents has to be called here as well.
               marketLabel.addActionListener(e -> {
                  marketEnabled.setSelected(!marketEnabled.isSelected());
                  updateComponents();
               });
               panel.add(marketEnabled, c);
            }
            c.gridx++;
            {
               c.weightx = 1;
               c.fill = GridBagConstraints.HORIZONTAL;
               market = new JTextField(30);
               panel.add(market, c);
            }
            c.gridy++;
            c.gridx = 0;
            {
               c.weightx = 0;
               c.fill = GridBagConstraints.NONE;
               c.anchor = GridBagConstraints.EAST;
               panel.add(new LabelButton("Result Format:"), c);
               c.gridx++;
               {
                  c.anchor = GridBagConstraints.WEST;
                  panel.add(new JLabel(""), c);
               }
               c.gridx++;
               c.weightx = 1;
               c.fill = GridBagConstraints.HORIZONTAL;
               // The combo box holds the same ResponseMapper instances as MAPPERS, which lets
               // loadSettingsFrom select an entry with the mapper object the settings return.
               resultFormat = new JComboBox<>(GetAnEpisodeNodeSettings.MAPPERS);
               resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
               panel.add(resultFormat, c);
               c.gridy++;
            }
         }
      }
      return panel;
   }

   private void updateComponents() {
      market.setEnabled(marketEnabled.isSelected());
   }

   /**
    * Copies the widget values into the settings and validates them before writing, so an empty Id
    * throws InvalidSettingsException and nothing is saved. The Market text is stored even while
    * its checkbox is off.
    */
   @Override
   protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
      nodeSettings.id(id.getText());
      nodeSettings.market(market.getText());
      nodeSettings.marketEnabled(marketEnabled.isSelected());

      nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

      nodeSettings.validateSettings();
      nodeSettings.saveSettingsTo(settings);
   }

   @Override
   protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
         throws NotConfigurableException {
      nodeSettings.loadSettingsFrom(settings);

      id.setText(nodeSettings.id());
      market.setText(nodeSettings.market());
      marketEnabled.setSelected(nodeSettings.marketEnabled());

      resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

      // Needed because the setSelected call above does not fire the checkbox's action listener, so
      // the Market field would otherwise keep its old enabled state.
      updateComponents();
   }
}
