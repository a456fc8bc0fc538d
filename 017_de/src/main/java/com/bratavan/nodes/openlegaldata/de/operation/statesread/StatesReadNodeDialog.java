/*
 * Builds the Swing options tab for reading one state: an integer spinner for the id, a combo box
 * of response media types and a combo box of result-format mappers. Changing the response type
 * refilters the result formats to the mappers that support it. Values pass through a private
 * StatesReadNodeSettings object: loading copies stored values into the widgets, and saving copies
 * widget values back, validates them and writes them out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.statesread;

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

class StatesReadNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the settings store; save overwrites all three of its fields
     * before validating, so values from an earlier load never leak into the output.
     */
    private final StatesReadNodeSettings nodeSettings = new StatesReadNodeSettings();
    private JSpinner id;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    StatesReadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row has three cells: a right-aligned label, an empty spacer label, and a field that
        // takes all the extra width through weightx 1 and horizontal fill.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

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
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // SpinnerNumberModel treats the null minimum and maximum as no bound, so any int is
            // accepted; the spinner starts at 0 and steps by 1.
            this.id = new JSpinner(
                new SpinnerNumberModel(StatesReadNodeSettings.ID_DEFAULT_VALUE, StatesReadNodeSettings.ID_MINIMUM_VALUE, StatesReadNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(this.id, c);
        }

        c.gridy++;
        {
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
            this.responseType = new JComboBox<>(StatesReadNodeSettings.RESPONSE_TYPE_VALUES);
            // Each action event on the response type rebuilds the result-format list, so mappers
            // that cannot handle the chosen type are not offered.
            this.responseType.addActionListener((e) -> updateComponents());
            panel.add(this.responseType, c);
        }

        c.gridy++;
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
            this.resultFormat = new JComboBox<>(StatesReadNodeSettings.MAPPERS);
            // The items are ResponseMapper objects rather than strings, so this renderer decides
            // how each one is displayed.
            this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(this.resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // offer only the result formats that support the selected response type
        Object previousSelection = this.resultFormat.getSelectedItem();
        this.resultFormat.removeAllItems();
        for (ResponseMapper mapper : StatesReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
                this.resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((Integer)this.id.getValue());
        nodeSettings.responseType((String)responseType.getSelectedItem());
        // Only the mapper's identifier string is stored; the model turns it back into a mapper
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so a failed check stops anything from being written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.id.setValue(nodeSettings.id());
        this.responseType.setSelectedItem(nodeSettings.responseType());
        // getResponseMapper returns one of the same MAPPERS objects that the combo box was filled
        // with.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Refilters the formats for the loaded response type while keeping the mapper just
        // selected, if that mapper supports the type.
        updateComponents();
    }

}
