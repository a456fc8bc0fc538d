/*
 * Provides the Swing options dialog for this node, with a spinner for the product id and a combo
 * box of response mappers laid out in a three-column grid. Loading reads NodeSettings into the
 * dialog's own settings object and then copies its values into the widgets. Saving goes the other
 * way: widget values go into that settings object, which is validated before anything is written.
 * A failed validation therefore leaves the target settings untouched and stops the save.
 */
package com.bratavan.nodes.spoonacular.operation.getproductinformation;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetProductInformation" node.
 */
class GetProductInformationNodeDialog extends NodeDialogPane {
    
    /**
     * This instance belongs to the dialog alone; values reach the node model only through the
     * NodeSettings objects passed to save and load.
     */
    private final GetProductInformationNodeSettings nodeSettings = new GetProductInformationNodeSettings();
    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;
    
    /**
     * New pane for configuring the node dialog.
     */
    GetProductInformationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);


        {
            // Each row has three columns: a right-aligned label, an empty spacer label, and an
            // input that takes all extra width through weightx 1 and horizontal fill.
            c.gridy = 0;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, c);
            
            c.gridx = c.gridx + 1;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            
            c.gridx = c.gridx + 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The settings define minimum and maximum as null, and SpinnerNumberModel treats a
            // null bound as no bound, so any int is accepted; the step is 1 and the start value is
            // 0.
            id = new JSpinner(new SpinnerNumberModel(
                            GetProductInformationNodeSettings.ID_DEFAULT_VALUE,
                            GetProductInformationNodeSettings.ID_MINIMUM_VALUE,
                            GetProductInformationNodeSettings.ID_MAXIMUM_VALUE,
                            Integer.valueOf(1)));
            panel.add(id, c);
        }
        
        // Moves to the next row and resets the constraints left over from the id input, so the
        // label column keeps no weight or fill.
        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx = c.gridx + 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same MAPPERS instances that the settings search by identifier,
        // so loadSettingsFrom can select an entry by passing one of those objects.
        resultFormat = new JComboBox<>(GetProductInformationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy = c.gridy + 1;

        return panel;
    }
    
    @SuppressWarnings("unused")
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The number model was built from Integer values, so getValue returns an Integer that the
        // cast unboxes.
        nodeSettings.id((int)this.id.getValue());

        // Only the mapper's identifier string is stored; getResponseMapper later looks it up again
        // among MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // If validation throws InvalidSettingsException, the next line is never reached and
        // nothing is written to settings.
        nodeSettings.validateSettings();
        
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings object must be filled first, because both widget updates below read from
        // it.
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so a load
        // with an unknown format fails here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
