/*
 * Builds the options dialog for the domain-configuration node: a text field for the domain name
 * and a combo box of response mappers, laid out as label rows on a grid. Loading reads the
 * settings into a private settings object and then into the widgets. Saving copies the widgets
 * back, validates, and writes the settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomainconfiguration;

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

@SuppressWarnings("restriction")
class GetDomainConfigurationNodeDialog extends NodeDialogPane {
    
    private final GetDomainConfigurationNodeSettings nodeSettings = new GetDomainConfigurationNodeSettings();

    private JTextField domainName;

    private JComboBox<ResponseMapper> resultFormat;

    
    GetDomainConfigurationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // One constraints object is reused for every cell. Each block resets gridx, weightx, fill
        // and anchor, which earlier cells changed, and ends with gridy++ to start the next row.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton domainNameLabel = new LabelButton("Domain Name:");
            panel.add(domainNameLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the middle column, so the label sits in column 0 and the input
            // in column 2.
            panel.add(new JLabel(""), c);

            c.gridx++;
            // Only the input column gets weight, so extra width goes to the field.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            domainName = new JTextField(30);
            panel.add(domainName, c);
            
            c.gridy++;
        }
        
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton resultFormatLabel = new LabelButton("Result Format:");
            panel.add(resultFormatLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(GetDomainConfigurationNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            
            c.gridy++;
        }
        
        return panel;
    }

    private void updateComponents() {
        
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        
        nodeSettings.domainName(domainName.getText());
        // The combo box holds ResponseMapper objects, so the value stored is the selected mapper's
        // identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before writing, so a null or empty domain name throws
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        domainName.setText(nodeSettings.domainName());
        // The stored identifier is resolved back to the matching instance from MAPPERS, which is
        // the object the combo box contains.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}
