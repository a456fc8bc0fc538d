/*
 * Builds the options tab for listing case annotations: four optional query parameters (belongs to,
 * label, limit, offset), a response type and a result format, all kept in a
 * CaseAnnotationsListNodeSettings instance. Each optional parameter has a checkbox, and its state
 * is saved together with the value. updateComponents enables a field only while its checkbox is
 * ticked, and refills the result format list with the mappers that support the selected response
 * type. Loading copies the settings into the fields and ends with updateComponents; saving copies
 * them back, validates and writes.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CaseAnnotationsList" Node.
 * Operation to get a paginated list of case annotations.
 *
 */
class CaseAnnotationsListNodeDialog extends NodeDialogPane {

    /**
    * Component for settings values.
    */
   private final CaseAnnotationsListNodeSettings nodeSettings =
           new CaseAnnotationsListNodeSettings();

	private JTextField belongsTo ;
	private JTextField label ;
	private JSpinner limit ;
	private JSpinner offset ;
	private JComboBox<String> responseType ;
	private JComboBox<ResponseMapper> resultFormat ;
	/**
	 * Enable flags for the optional parameters; updateComponents makes each input's enabled state
	 * follow its flag.
	 */
	private JCheckBox belongsToEnabled ;
	private JCheckBox labelEnabled ;
	private JCheckBox limitEnabled ;
	private JCheckBox offsetEnabled ;

    /**
     * New pane for configuring the node dialog.
     */
	CaseAnnotationsListNodeDialog() {
        addTab("Options", createOptionsPanel());
        
    }

    /**
     * Each optional row is a label button, a checkbox and an input. The label button toggles the
     * checkbox, so clicking the caption acts like clicking the box. gridy advances per row and
     * gridx returns to 0 for the next label.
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
        final LabelButton belongsToLabel = new LabelButton("Belongs To:");
        panel.add(belongsToLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            belongsToEnabled = new JCheckBox();
            belongsToEnabled.addActionListener(e -> updateComponents());
            // setSelected fires no action event, so after flipping the checkbox the handler calls
            // updateComponents itself.
            belongsToLabel.addActionListener(e -> {
                belongsToEnabled.setSelected(!belongsToEnabled.isSelected());
                updateComponents();
            });
            panel.add(belongsToEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            belongsTo = new JTextField(30);
            panel.add(belongsTo, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton labelTitle = new LabelButton("Label:");
        panel.add(labelTitle, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            labelEnabled = new JCheckBox();
            labelEnabled.addActionListener(e -> updateComponents());
            labelTitle.addActionListener(e -> {
                labelEnabled.setSelected(!labelEnabled.isSelected());
                updateComponents();
            });
            panel.add(labelEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            label = new JTextField(30);
            panel.add(label, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            limitLabel.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            // Default, bounds and a step of 1 come from the settings constants; offset below is
            // built the same way.
            limit = new JSpinner(new SpinnerNumberModel(CaseAnnotationsListNodeSettings.LIMIT_DEFAULT_VALUE, CaseAnnotationsListNodeSettings.LIMIT_MINIMUM_VALUE, CaseAnnotationsListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            offsetEnabled = new JCheckBox();
            offsetEnabled.addActionListener(e -> updateComponents());
            offsetLabel.addActionListener(e -> {
                offsetEnabled.setSelected(!offsetEnabled.isSelected());
                updateComponents();
            });
            panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            offset = new JSpinner(new SpinnerNumberModel(CaseAnnotationsListNodeSettings.OFFSET_DEFAULT_VALUE, CaseAnnotationsListNodeSettings.OFFSET_MINIMUM_VALUE, CaseAnnotationsListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(offset, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // A plain JLabel rather than a LabelButton, so this row has no toggle; the middle column
        // is only an empty spacer.
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            responseType = new JComboBox<>(CaseAnnotationsListNodeSettings.RESPONSE_TYPE_VALUES);
            // A new response type can change which mappers apply, so the result format list is
            // rebuilt.
            responseType.addActionListener(e -> updateComponents());
            panel.add(responseType, c);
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
            resultFormat = new JComboBox<>(CaseAnnotationsListNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each optional input only while its checkbox is ticked. It then rebuilds the result
     * format list: it removes every item, adds back in MAPPERS order each mapper whose
     * supportsResponseType accepts the current response type, and restores the earlier choice when
     * that mapper is still offered.
     */
    private void updateComponents() {
        belongsTo.setEnabled(belongsToEnabled.isSelected());
        label.setEnabled(labelEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        // Read before removeAllItems, which clears the selection.
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (final ResponseMapper mapper : CaseAnnotationsListNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType
                    .getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // Each value is stored together with its enabled flag, whether or not that flag is set.
        nodeSettings.belongsTo(belongsTo.getText());
        nodeSettings.belongsToEnabled(belongsToEnabled.isSelected());
        nodeSettings.label(label.getText());
        nodeSettings.labelEnabled(labelEnabled.isSelected());
        // The spinner models were built from Integer arguments, so the casts unbox their values.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // validateSettings runs before saveSettingsTo, so any InvalidSettingsException it throws
        // stops the write.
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
        belongsTo.setText(nodeSettings.belongsTo());
        belongsToEnabled.setSelected(nodeSettings.belongsToEnabled());
        label.setText(nodeSettings.label());
        labelEnabled.setSelected(nodeSettings.labelEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // The response type is restored before the result format, so the final updateComponents
        // filters the mappers for the loaded type and keeps the loaded format if it is still
        // offered.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // setSelected on the checkboxes fires no action events, so this call is what brings field
        // enablement in line with the loaded flags.
        updateComponents();
    }

}
