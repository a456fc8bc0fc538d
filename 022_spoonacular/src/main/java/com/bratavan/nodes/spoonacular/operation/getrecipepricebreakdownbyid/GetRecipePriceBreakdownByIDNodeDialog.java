/*
 * Builds the Options tab for a node that fetches one recipe's price breakdown: a number spinner
 * for the recipe id and a combo box that picks how the response becomes a table. The dialog keeps
 * its own settings object. loadSettingsFrom fills that object from stored settings and copies the
 * values into the widgets, and saveSettingsTo copies the widgets back, validates and writes. The
 * constructor creates both widgets, so they exist before load or save is called.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipepricebreakdownbyid;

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

class GetRecipePriceBreakdownByIDNodeDialog extends NodeDialogPane {

    private final GetRecipePriceBreakdownByIDNodeSettings nodeSettings;

    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    GetRecipePriceBreakdownByIDNodeDialog() {
        nodeSettings = new GetRecipePriceBreakdownByIDNodeSettings();
        addTab("Options", createOptionsPanel());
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
        // An empty label fills the middle column, so every row has the same three columns: a
        // right-aligned label, a spacer, then an input that stretches.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded in both directions; it starts at 0
        // and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(GetRecipePriceBreakdownByIDNodeSettings.ID_DEFAULT_VALUE,
                GetRecipePriceBreakdownByIDNodeSettings.ID_MINIMUM_VALUE,
                GetRecipePriceBreakdownByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;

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
        // The choices are the mapper objects from the settings class, and the renderer controls
        // how each one appears in the list.
        resultFormat = new JComboBox<>(GetRecipePriceBreakdownByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(((Integer) id.getValue()).intValue());
        // Only the mapper's identifier string is stored. Validation runs before writing, so an
        // empty format rejects the dialog instead of being saved.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // The mapper is looked up by the stored identifier, so a stored format that matches no
        // mapper makes getResponseMapper throw and the dialog fails to load.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
