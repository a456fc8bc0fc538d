/*
 * A KNIME node dialog whose single Options tab offers only a result format choice.
 * loadSettingsFrom reads the stored settings into a GetUpdatesNodeSettings instance and selects
 * the matching mapper. saveSettingsTo puts the chosen mapper's identifier into that instance,
 * validates it, and writes it out.
 */
package com.bratavan.nodes.hackernews.v0.operation.getupdates;

import com.bratavan.nodes.hackernews.v0.LabelButton;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetUpdatesNodeDialog extends NodeDialogPane {

    /**
     * This one instance carries values between loadSettingsFrom and saveSettingsTo for as long as
     * the dialog exists.
     */
    private final GetUpdatesNodeSettings nodeSettings = new GetUpdatesNodeSettings();

    private JComboBox<ResponseMapper> resultFormat;
    
    GetUpdatesNodeDialog() {
        this.addTab("Options", this.createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This empty label fills the middle column, so this dialog uses the same three-column grid
        // as the other node dialogs.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The list items come from the settings class, so the dialog offers exactly the formats
        // the settings define.
        this.resultFormat = new JComboBox<ResponseMapper>(GetUpdatesNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Only the mapper's identifier is stored, and the selection is cast to ResponseMapper
        // before it is read.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so any exception it throws leaves the output settings
        // unwritten.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        // This fills nodeSettings from the stored settings before the combo box reads the mapper
        // from it.
        this.nodeSettings.loadSettingsFrom(settings);
        
        // The selection changes only if the loaded mapper equals one of the combo box's items,
        // because the box is not editable.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        
        this.updateComponents();
    }

}
