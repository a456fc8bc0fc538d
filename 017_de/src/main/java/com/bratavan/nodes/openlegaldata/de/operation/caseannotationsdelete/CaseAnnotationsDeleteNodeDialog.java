/*
 * Builds the options tab for deleting one case annotation, and moves its two values, the numeric
 * id and the chosen result format, between the Swing fields and a
 * CaseAnnotationsDeleteNodeSettings instance. Loading reads the stored settings into that instance
 * and then copies them into the spinner and combo box. Saving goes the other way and validates
 * before writing, so an empty result format identifier is rejected before anything is stored.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsdelete;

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
 * <code>NodeDialog</code> for the "CaseAnnotationsDelete" Node.
 * Operation to delete a CaseAnnotation object.
 *
 */
class CaseAnnotationsDeleteNodeDialog extends NodeDialogPane {

    /**
    * Component for settings values.
    */
   private final CaseAnnotationsDeleteNodeSettings nodeSettings =
           new CaseAnnotationsDeleteNodeSettings();

	/**
	 * The model is built from the settings' default and limits, and both limits are null there, so
	 * the id is unbounded in either direction.
	 */
	private JSpinner id ;
	private JComboBox<ResponseMapper> resultFormat ;

    /**
     * New pane for configuring the node dialog.
     */
	CaseAnnotationsDeleteNodeDialog() {
        addTab("Options", createOptionsPanel());
        
    }

    /**
     * Lays out three columns per row: label, spacer, input. gridy advances after each row and
     * gridx returns to 0, and only the input column gets weightx 1 with horizontal fill, so it
     * takes any extra width.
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
            id = new JSpinner(new SpinnerNumberModel(CaseAnnotationsDeleteNodeSettings.ID_DEFAULT_VALUE, CaseAnnotationsDeleteNodeSettings.ID_MINIMUM_VALUE, CaseAnnotationsDeleteNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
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
            resultFormat = new JComboBox<>(CaseAnnotationsDeleteNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Runs at the end of loading; this node has no optional fields to enable or disable, so it
     * changes nothing.
     */
    private void updateComponents() {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // The spinner model was built from Integer arguments, so the cast unboxes its value. The
        // mapper is stored by its identifier string, which validateSettings then checks is not
        // empty.
        nodeSettings.id((int) id.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // The combo box items are mapper objects, not strings, so the stored identifier is first
        // resolved to its mapper.
        id.setValue(nodeSettings.id());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }

}
