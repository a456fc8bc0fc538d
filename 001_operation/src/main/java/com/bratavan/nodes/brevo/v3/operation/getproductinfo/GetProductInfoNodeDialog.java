/*
 * Builds the Swing options tab for the product-info node and copies values between its two widgets
 * and a private GetProductInfoNodeSettings. loadSettingsFrom fills that settings object from the
 * stored NodeSettings, then puts the id into the text field and the matching ResponseMapper into
 * the combo box. saveSettingsTo reads the widgets back, validates them and writes them out. The
 * widgets are created in createOptionsPanel, which the constructor calls, so load and save both
 * depend on the constructor having run first.
 */
package com.bratavan.nodes.brevo.v3.operation.getproductinfo;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "GetProductInfo" Node.
 */
class GetProductInfoNodeDialog extends NodeDialogPane {

    /**
     * Holds values only while the dialog converts them. The model keeps its own instance, and the
     * two exchange values only through the NodeSettings passed to load and save.
     */
    private final GetProductInfoNodeSettings nodeSettings = new GetProductInfoNodeSettings();
    private JTextField id;
    private JComboBox<ResponseMapper> resultFormat;

    GetProductInfoNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding. Otherwise a value left over from the previous cell would carry
        // into the next one.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        
        {
          c.gridx = 0;
          c.weightx = 0;
          c.fill = GridBagConstraints.NONE;
          c.anchor = GridBagConstraints.EAST;
          final LabelButton idLabel = new LabelButton("Id:");
          panel.add(idLabel, c);
  
          c.gridx++;
          c.anchor = GridBagConstraints.WEST;
          // An empty label fills the middle column, so on every row the label sits in column 0 and
          // the input in column 2.
          panel.add(new JLabel(""), c);
  
          c.gridx++;
          // Only the input column takes extra width, so resizing the dialog stretches the field
          // and not the labels.
          c.weightx = 1;
          c.fill = GridBagConstraints.HORIZONTAL;
          id = new JTextField(30);
          panel.add(id, c);
        }
        
        {
          c.gridy++;
          c.gridx = 0;
          c.weightx = 0;
          c.fill = GridBagConstraints.NONE;
          c.anchor = GridBagConstraints.EAST;
          panel.add(new LabelButton("Result Format:"), c);
  
          c.gridx++;
          c.anchor = GridBagConstraints.WEST;
          panel.add(new JLabel(""), c);
  
          c.gridx++;
          c.weightx = 1;
          c.fill = GridBagConstraints.HORIZONTAL;
          // The combo box offers exactly the mappers in MAPPERS. Only the selected item's
          // identifier is saved.
          resultFormat = new JComboBox<>(GetProductInfoNodeSettings.MAPPERS);
          resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
          panel.add(resultFormat, c);
          
          c.gridy++;
        }
        
        return panel;
    }

  private void updateComponents() {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.id(id.getText());
        // Stores the chosen mapper's identifier string, not the mapper object itself.
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());

        // Validating before writing means an empty id raises InvalidSettingsException, so nothing
        // is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);


        id.setText(nodeSettings.id());
        // Selects the mapper looked up by identifier. getResponseMapper throws if the stored
        // identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
