/*
 * A KNIME node dialog with one Options tab that holds an item id spinner and a result format combo
 * box. Settings pass through one GetItemNodeSettings instance that lives as long as the dialog.
 * loadSettingsFrom fills it from the stored settings and then copies its values into the widgets.
 * saveSettingsTo copies the widget values back, validates them, and writes them out. Each row of
 * the form has a right-aligned label, an empty label in the middle column, and a widget that takes
 * the spare width.
 */
package com.bratavan.nodes.hackernews.v0.operation.getitem;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetItemNodeDialog extends NodeDialogPane {

    /**
     * The same instance is shared by load and save, so the values it last loaded stay in it
     * between those calls.
     */
    private final GetItemNodeSettings nodeSettings = new GetItemNodeSettings();

    /**
     * These widget fields are assigned in createOptionsPanel, which the constructor calls, so they
     * are set before any load or save.
     */
    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;
    
    GetItemNodeDialog() {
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
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's default and bounds come from the settings class constants, and it steps by
        // 1.
        this.id = new JSpinner(new SpinnerNumberModel(GetItemNodeSettings.ID_DEFAULT_VALUE, GetItemNodeSettings.ID_MINIMUM_VALUE, GetItemNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.id, c);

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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<ResponseMapper>(GetItemNodeSettings.MAPPERS);
        // The items are ResponseMapper objects, so a renderer supplied by ResponseMapper draws
        // them.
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
        // The cast assumes that the spinner model holds Integer values.
        this.nodeSettings.id(((Integer) this.id.getValue()).intValue());
        // The settings store the chosen mapper's identifier, not the mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so any exception it throws stops the save.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        // This load must come first, because the widget updates below read their values from
        // nodeSettings.
        this.nodeSettings.loadSettingsFrom(settings);
        
        this.id.setValue(this.nodeSettings.id());
        // The combo box is not editable, so the selection changes only if the loaded mapper equals
        // one of the listed items.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        
        this.updateComponents();
    }

}
