/*
 * Swing configuration pane for the city-read node. It lays out three rows in a grid: an id
 * spinner, a response-type combo and a result-format combo. loadSettingsFrom copies stored
 * settings into the widgets through one shared CitiesReadNodeSettings instance, and saveSettingsTo
 * copies the widgets back, validates and writes them. Changing the response type refills the
 * result-format combo with only the mappers that support that type, keeping the earlier choice
 * where possible.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citiesread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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
 * <code>NodeDialog</code> for the "CitiesRead" Node.
 *
 * This node reads out a city by its id
 */
class CitiesReadNodeDialog extends NodeDialogPane {
    /**
     * Staging buffer between the widgets and NodeSettings; load and save both overwrite its fields
     * before reading them.
     */
    private final CitiesReadNodeSettings nodeSettings = new CitiesReadNodeSettings();
    
    private JSpinner id;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;
    /**
     * New pane for configuring the node.
     */
    CitiesReadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2); // Top, left, bottom, right
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Column 1 holds an empty label on every row, so each input widget always sits in column 2
        // and the rows line up.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded, so negative ids are accepted; the
        // default is 0 and the step is 1, all Integer so getValue returns an Integer.
        this.id = new JSpinner(new SpinnerNumberModel(
                CitiesReadNodeSettings.ID_DEFAULT_VALUE,
                CitiesReadNodeSettings.ID_MINIMUM_VALUE,
                CitiesReadNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(this.id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.responseType = new JComboBox<>(CitiesReadNodeSettings.RESPONSE_TYPE_VALUES);
        // Fires on every selection change, including the programmatic one in loadSettingsFrom, so
        // the format list is refiltered then too.
        this.responseType.addActionListener(e -> updateComponents());
        panel.add(this.responseType, c);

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
        // Starts with every mapper listed, unfiltered, until the first response-type change or
        // load.
        this.resultFormat = new JComboBox<>(CitiesReadNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        
        c.gridy++;

        return panel;
    }

    /**
     * Rebuilds the format list from MAPPERS by asking each mapper whether it supports the
     * currently selected response type.
     */
    private void updateComponents() {
        Object previousSelection = this.resultFormat.getSelectedItem();
        this.resultFormat.removeAllItems();
        for (final ResponseMapper mapper : CitiesReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) this.responseType.getSelectedItem())) {
                this.resultFormat.addItem(mapper);
            }
        }
        // The first addItem after removeAllItems selects that item, and setSelectedItem on a
        // non-editable combo ignores objects not in the list, so if the old mapper is gone the
        // first supported one stays selected.
        this.resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        
        this.nodeSettings.id(((Integer) this.id.getValue()).intValue());
        this.nodeSettings.responseType((String) this.responseType.getSelectedItem());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Rejects a null or empty format identifier before anything is written to settings.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, 
            final PortObjectSpec[] specs) throws NotConfigurableException {
        
        this.nodeSettings.loadSettingsFrom(settings);
        this.id.setValue(this.nodeSettings.id());
        // Setting the response type first triggers a refilter, so the format selection below is
        // made against the filtered list.
        this.responseType.setSelectedItem(this.nodeSettings.responseType());
        // The combo holds mapper objects, not strings, so the stored identifier is resolved to its
        // mapper first.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
