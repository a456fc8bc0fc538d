/*
 * Builds the Swing options tab for a node that deletes one item by numeric id, with an id spinner
 * and a result-format combo box. On load it copies stored settings into its own settings object
 * and then into the widgets. On save it copies the widgets back, validates, and only then writes
 * the settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsdelete;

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

class AnnotationLabelsDeleteNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the stored settings, separate from the node model's own
     * settings object.
     */
    private final AnnotationLabelsDeleteNodeSettings nodeSettings = new AnnotationLabelsDeleteNodeSettings();


    ///////////////////////// URL Path Parameter /////////////////////////
    private JSpinner id;

    ///////////////////////// Result Format /////////////////////////
    private JComboBox<ResponseMapper> resultFormat;

    AnnotationLabelsDeleteNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three grid cells: a right-aligned label, an empty spacer label, and the
     * control. Only the control gets horizontal weight and fill, so it alone stretches with the
     * dialog.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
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
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, so the model has no bounds. The step is 1
        // and the start value is the default of 0.
        id = new JSpinner(new SpinnerNumberModel(
                AnnotationLabelsDeleteNodeSettings.ID_DEFAULT_VALUE,
                AnnotationLabelsDeleteNodeSettings.ID_MINIMUM_VALUE,
                AnnotationLabelsDeleteNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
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
        // The combo box holds the same static mapper instances that getResponseMapper returns.
        // This lets loadSettingsFrom select an entry by passing the mapper object itself.
        resultFormat = new JComboBox<>(AnnotationLabelsDeleteNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner's model is built from Integer values, so its value is an Integer and this
        // cast and unboxing hold.
        nodeSettings.id((Integer) id.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format aborts the save with
        // InvalidSettingsException and nothing is stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // Throws NoSuchElementException when the stored identifier is not that of any listed
        // mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
