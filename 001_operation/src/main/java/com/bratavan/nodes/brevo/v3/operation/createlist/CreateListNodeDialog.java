/*
 * Builds the settings dialog for the list-creation node: a single Options tab with a JSON editor
 * for the request body and a drop-down of response mappers. On load, the stored settings are
 * copied into the two widgets. On save, the widgets are written back into a CreateListNodeSettings
 * instance, validated, and only then persisted, so a missing result format stops the dialog from
 * applying.
 */
package com.bratavan.nodes.brevo.v3.operation.createlist;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Create List" Node.
 *
 */
class CreateListNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object shared by load and save; it carries values between the widgets and
     * the NodeSettings store, separate from the instance held by the model.
     */
    private final CreateListNodeSettings nodeSettings = new CreateListNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new instance of {@link CreateListNodeDialog}.
     */
    CreateListNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel northPanel = new JPanel(new GridBagLayout());
        northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. In each row, column 0 holds a
        // right-aligned label that does not stretch, column 1 holds an empty spacer label, and
        // column 2 holds the field, which takes all extra width through weightx 1.0.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var bodyLabel = new LabelButton("Body:");
        northPanel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        northPanel.add(new JLabel(""), c);

        c.gridx++;

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Editor with JSON highlighting and code folding, wrapped in a scroll pane with a
        // preferred size of 400 by 300 pixels.
        final var syntaxTextArea = new RSyntaxTextArea();
        syntaxTextArea.setCodeFoldingEnabled(true);
        syntaxTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        syntaxTextArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(syntaxTextArea);
        this.body.setPreferredSize(new Dimension(400, 300));

        northPanel.add(this.body, c);


        c.gridy++;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var resultFormatLabel = new LabelButton("Result Format:");
        northPanel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        northPanel.add(new JLabel(""), c);

        c.gridx++;

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The choices come straight from CreateListNodeSettings.MAPPERS, and the renderer controls
        // how each mapper is shown in the list.
        this.resultFormat = new JComboBox<>(CreateListNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        northPanel.add(this.resultFormat, c);


        c.gridy++;

        return northPanel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // The selected item is cast to ResponseMapper and only its identifier is stored, so the
        // settings hold a string key rather than the mapper object.
        this.nodeSettings.body(this.body.getTextArea().getText());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // passed settings untouched.
        this.nodeSettings.validateSettings();

        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.body.getTextArea().setText(this.nodeSettings.body());

        // getResponseMapper looks up the stored identifier in MAPPERS and throws
        // NoSuchElementException when nothing matches, so the stored format must name one of those
        // mappers.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        updateComponents();
    }
}
