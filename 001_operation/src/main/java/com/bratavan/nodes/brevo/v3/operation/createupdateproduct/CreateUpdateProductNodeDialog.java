/*
 * Builds the node's configuration dialog: a JSON editor for the request body and a combo box for
 * choosing how the response is turned into a table. Loading reads stored NodeSettings into a
 * private settings object and then pushes its body text and mapper into the widgets. Saving reads
 * the widgets back into that object, validates it and writes it out. The constructor builds the
 * widgets, so the body and resultFormat fields are set before the framework calls load or save.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdateproduct;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateUpdateProductNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the stored NodeSettings; the same instance is reused on every
     * load and save, so values not shown in the widgets keep their last loaded state.
     */
    private final CreateUpdateProductNodeSettings nodeSettings = new CreateUpdateProductNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    CreateUpdateProductNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three columns: a right-aligned label, an empty spacer, and an editor that
     * takes all extra width (weightx 1, horizontal fill). Every row resets gridx, weightx and fill
     * before its label, so the stretch settings of the previous row's editor do not carry over.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        ////// (row) //////
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("Body:");
        panel.add(label, c);

        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied, so both editors line up in column 2.
        panel.add(new JLabel(""), c);

        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        // The field keeps the scroll pane, not the text area; load and save reach the text through
        // getTextArea().
        this.body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        ////// (row) //////
        ++c.gridy;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the very instances in MAPPERS, which lets loadSettingsFrom select an
        // entry by passing one of those same objects.
        this.resultFormat = new JComboBox<>(CreateUpdateProductNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        ++c.gridy;
        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(this.body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not the mapper object; the cast expects
        // an item to be selected.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result format aborts the save
        // with InvalidSettingsException and leaves the settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of MAPPERS, so the matching combo entry is
        // selected; a stored identifier that matches no mapper throws from orElseThrow at this
        // point.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
