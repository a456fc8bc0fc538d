/*
 * Builds a Swing options tab where the user picks a law id, an accept response type and a result
 * format, and moves these values between the widgets and KNIME node settings through a
 * LawsReadNodeSettings instance. loadSettingsFrom reads the settings into that instance, copies
 * its values into the widgets and then filters the format list. saveSettingsTo does the reverse
 * and validates before anything is written. Changing the response type re-filters the result
 * formats to the mappers that support it, keeping the current choice where it is still offered.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsread;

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
 * Node dialog for the &#x201C;Laws Read&#x201D; node.
 */
class LawsReadNodeDialog extends NodeDialogPane {

    /**
     * Holds values only while they pass between the widgets and the settings objects handed in;
     * the model keeps its own separate instance.
     */
    private final LawsReadNodeSettings nodeSettings = new LawsReadNodeSettings();

    private JSpinner id;

    private JComboBox<String> responseType;

    private JComboBox<ResponseMapper> resultFormat;

    LawsReadNodeDialog() {
        // Add the main panel to a "Options" tab inside the KNIME UI.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);

        // Id

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;


        final LabelButton idLabel = new LabelButton("Id:");
        optionsPanel.add(idLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column in every row, so all editors sit in the third
        // column, which is the only one that stretches.
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded; it starts at
        // the default of 0 and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(
                LawsReadNodeSettings.ID_DEFAULT_VALUE,
                LawsReadNodeSettings.ID_MINIMUM_VALUE,
                LawsReadNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        optionsPanel.add(id, c);
        c.gridy++;

        // Response Type

        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        optionsPanel.add(new JLabel("Response Type:"), c);
        c.gridx++;

        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(LawsReadNodeSettings.RESPONSE_TYPE_VALUES);
        // Every selection event on the response type re-filters the result formats for the newly
        // chosen type.
        responseType.addActionListener(e -> updateComponents());
        optionsPanel.add(responseType, c);
        c.gridy++;

        // Result Format

        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        optionsPanel.add(resultFormatLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The list starts with every mapper; filtering by response type happens only in
        // updateComponents.
        resultFormat = new JComboBox<>(LawsReadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        optionsPanel.add(resultFormat, c);
        c.gridy++;

        return optionsPanel;
    }

    private void updateComponents() {
        // Remembered before clearing, because removeAllItems discards the current selection.
        final Object previousSelection = this.resultFormat.getSelectedItem();

        this.resultFormat.removeAllItems();
        for (final ResponseMapper mapper : LawsReadNodeSettings.MAPPERS)
            if (mapper.supportsResponseType((String) this.responseType.getSelectedItem()))
                this.resultFormat.addItem(mapper);

        // On a non-editable combo box, selecting an item that is no longer in the list leaves the
        // selection unchanged. A mapper dropped by the filter therefore gives way to the first
        // remaining one, which was selected when it was added to the emptied list.
        this.resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner's model holds Integer values, so this cast unboxes the value.
        this.nodeSettings.id((int) this.id.getValue());
        this.nodeSettings.responseType((String) this.responseType.getSelectedItem());
        // Stores the mapper's identifier string rather than the mapper; getResponseMapper later
        // resolves it back.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // force user input for the mandatory "Result Format" field
        this.nodeSettings.validateSettings();

        // Reached only after validation passes, so this method never writes an empty result
        // format.
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        // The widgets are filled from the freshly loaded instance, not straight from settings, so
        // missing keys show the fallbacks chosen in loadSettingsFrom.
        this.id.setValue(nodeSettings.id());
        this.responseType.setSelectedItem(nodeSettings.responseType());
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs after both selections are set, so the format list is filtered against the loaded
        // response type while the loaded mapper is kept if it supports that type.
        updateComponents();
    }
}
