/*
 * Builds the Swing options tab where the user picks a country id, a response media type and a
 * result format, and copies these values to and from a CountriesReadNodeSettings object.
 * loadSettingsFrom fills that object from stored settings and pushes its values into the widgets.
 * saveSettingsTo reads the widgets back into the same object, validates it and writes it out.
 * Changing the response type filters the result format list so that it offers only mappers that
 * support that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countriesread;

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
 * <code>NodeDialog</code> for the "CountriesRead" Node.
 * Reads a specific Country
 *
 * This node dialog derives from {@link NodeDialogPane} and allows to get user input.
 * In order to store the settings (and interact with the node model) this dialog
 * uses an instance of {@link CountriesReadNodeSettings}.
 */
class CountriesReadNodeDialog extends NodeDialogPane {

    /**
     * Used by both load and save. Each of them overwrites all three of its values before using
     * them.
     */
    private final CountriesReadNodeSettings nodeSettings = new CountriesReadNodeSettings();

    private JSpinner id;

    private JComboBox<String> responseType;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new dialog pane with components to set up the node.
     */
    CountriesReadNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each block below fills one row: the label goes in column 0, an empty spacer label in
        // column 1, and the input in column 2. The input has weightx 1, so it takes any extra
        // width.
        c.gridy = 0;
        {
            // "Id"

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // SpinnerNumberModel treats null minimum and maximum as no limit, so any int is
            // accepted. The step is 1.
            id = new JSpinner(new SpinnerNumberModel(
                CountriesReadNodeSettings.ID_DEFAULT_VALUE,
                CountriesReadNodeSettings.ID_MINIMUM_VALUE,
                CountriesReadNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
            panel.add(id, c);

            c.gridy++;
        }
        {
            // "Response Type"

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
            responseType = new JComboBox<>(CountriesReadNodeSettings.RESPONSE_TYPE_VALUES);
            // The listener is attached after the combo is built, so setting the initial selection
            // does not fire it while resultFormat is still null. Later changes, including the one
            // made in loadSettingsFrom, filter the format list again.
            responseType.addActionListener(e -> updateComponents());
            panel.add(responseType, c);

            c.gridy++;
        }
        {
            // "Result Format"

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
            // Starts with all mappers. updateComponents narrows the list once a response type is
            // selected or loaded.
            resultFormat = new JComboBox<>(CountriesReadNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;
        }

        return panel;
    }

    /**
     * Rebuilds the format list from MAPPERS in their order, keeping each mapper whose
     * supportsResponseType accepts the selected type. It then tries to select the previous mapper
     * again. If that mapper is no longer listed, a non-editable combo ignores the request and
     * keeps the selection it made while refilling.
     */
    private void updateComponents() {
        Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : CountriesReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }


    /**
     * Writes the configuration the model is using to a {@link NodeSettingsWO} object.
     * {@inheritDoc}
     */
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast unboxes the current id.
        nodeSettings.id((int) id.getValue());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Throws InvalidSettingsException when no result format identifier is set, so nothing is
        // written in that case.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loads the current model settings ({@link CountriesReadNodeSettings})
     * and uses them to set the component models.
     * {@inheritDoc}
     */
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Loading into nodeSettings first means that missing keys fall back to its defaults before
        // the widgets are set.
        nodeSettings.loadSettingsFrom(settings);
        this.id.setValue(nodeSettings.id());
        this.responseType.setSelectedItem(nodeSettings.responseType());
        // getResponseMapper looks up the stored identifier in MAPPERS and throws if no mapper
        // matches.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Filters the format list for the loaded response type, while trying to keep the mapper
        // that was just selected above.
        updateComponents();
    }

}
