/*
 * Builds the node's options tab: a spinner for the recipe id and a combo box of response mappers
 * for the result format, laid out in a three-column grid. It keeps its own settings object.
 * Loading copies the stored values into the widgets. Saving copies the widget values back,
 * validates them and writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeequipmentbyid;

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

class GetRecipeEquipmentByIDNodeDialog extends NodeDialogPane
{
    /**
     * This settings copy only stages values between the widgets and the settings store;
     * loadSettingsFrom fills it and saveSettingsTo drains it.
     */
    private final GetRecipeEquipmentByIDNodeSettings nodeSettings = new GetRecipeEquipmentByIDNodeSettings();

    private JSpinner id;

    private JComboBox<ResponseMapper> resultFormat;

    GetRecipeEquipmentByIDNodeDialog()
    {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor before adding its components.
        final GridBagConstraints c = new GridBagConstraints();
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
        // An empty label fills the middle column so that each input lands in the third column, the
        // one that takes the extra width.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The boxed Integer arguments select the Number/Comparable constructor, in which the null
        // minimum and maximum leave the id unbounded; the step is 1.
        id = new JSpinner(new SpinnerNumberModel(GetRecipeEquipmentByIDNodeSettings.ID_DEFAULT_VALUE,
                GetRecipeEquipmentByIDNodeSettings.ID_MINIMUM_VALUE, GetRecipeEquipmentByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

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
        resultFormat = new JComboBox<>(GetRecipeEquipmentByIDNodeSettings.MAPPERS);
        // The combo items are the mapper objects themselves; the renderer decides how each one is
        // shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents()
    {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException
    {
        // The spinner's model holds Integer values, so the cast matches. The selected mapper is
        // stored only by its identifier.
        nodeSettings.id((Integer) id.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validating before writing lets a missing result format raise InvalidSettingsException,
        // which stops the dialog from saving.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // Selects the mapper matching the stored identifier. An identifier with no matching mapper
        // throws NoSuchElementException from getResponseMapper before updateComponents runs.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
