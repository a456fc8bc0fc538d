/*
 * Builds the Swing options tab that edits the segment-listing parameters and copies them into and
 * out of a GetSegmentsNodeSettings instance. Each of limit, offset and sort gets one grid row made
 * of a clickable label, an enable checkbox and an editor. updateComponents keeps each editor's
 * enabled state in step with its checkbox. loadSettingsFrom fills the widgets from stored
 * settings, and saveSettingsTo reads them back, validates, then writes; both go through the single
 * nodeSettings object the dialog holds.
 */
package com.bratavan.nodes.brevo.v3.operation.getsegments;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetSegments" Node.
 * 
 */
class GetSegmentsNodeDialog extends NodeDialogPane {

    /**
     * Created here and kept private, it is only a staging area between the widgets and the
     * settings object passed in.
     */
    private final GetSegmentsNodeSettings nodeSettings;

    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring GetSegments node dialog.
     */
    GetSegmentsNodeDialog() {
        super();

        this.nodeSettings = new GetSegmentsNodeSettings();

        final var optionsPanel = createOptionsPanel();

        addTab("Options", optionsPanel);
    }

    /**
     * Creates the options panel for the dialog.
     */
    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label; leaving one out would carry the previous cell's
        // values over.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // The label acts as a button that flips the checkbox; setSelected fires no ActionEvent, so
        // updateComponents must be called here by hand or the spinner would keep its old enabled
        // state.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        limit = new JSpinner(new SpinnerNumberModel( //
                GetSegmentsNodeSettings.LIMIT_DEFAULT_VALUE, //
                GetSegmentsNodeSettings.LIMIT_MINIMUM_VALUE, //
                GetSegmentsNodeSettings.LIMIT_MAXIMUM_VALUE, //
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offset bounds come from GetSegmentsNodeSettings; a null bound in SpinnerNumberModel
        // means no limit on that side.
        offset = new JSpinner(new SpinnerNumberModel( //
                GetSegmentsNodeSettings.OFFSET_DEFAULT_VALUE, //
                GetSegmentsNodeSettings.OFFSET_MINIMUM_VALUE, //
                GetSegmentsNodeSettings.OFFSET_MAXIMUM_VALUE, //
                Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        sort = new JComboBox<String>(GetSegmentsNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        // An empty label fills the checkbox column so the result format box lines up in the third
        // column; this row has no enable flag and stays active.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<ResponseMapper>(GetSegmentsNodeSettings.MAPPERS);
        // The combo holds ResponseMapper objects rather than strings, so this renderer decides how
        // each one is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Updates the value of the `enabled` property for each dialog component to match its corresponding enable/disable checkbox value.
     */
    private void updateComponents() {
        // Only the editors change state; their values are kept while disabled, so saveSettingsTo
        // still stores them next to a false flag.
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The casts unbox the Integer and String the models hold; for the result format, the
        // mapper's identifier is stored, not the object.
        nodeSettings.limit((int) (limit.getValue()));
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) (offset.getValue()));
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) (sort.getSelectedItem()));
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an InvalidSettingsException leaves the target
        // settings unwritten.
        nodeSettings.validateSettings();


        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loads into the staging object first, so absent keys take their defaults before the
        // widgets are set.
        nodeSettings.loadSettingsFrom(settings);

        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // Selects the mapper object found by identifier; getResponseMapper throws if the stored
        // format matches none of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Called last so each editor's enabled state reflects the checkbox values just loaded.
        updateComponents();
    }

}
